/*
 * Models an annotation of type ASSET that covers a rectangle on a page and records which content
 * type the asset is. write and read handle the content type name followed by x, y, w and h in the
 * same order, so the two methods must change together.
 */
package com.altelin.android.content.annotations;

import android.graphics.RectF;

import com.altelin.android.constants.ContentConstant;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AssetAnnotation extends AnnotationLocBase
{
     private ContentConstant.ContentTypes contentType;

     public AssetAnnotation(PageModel pageModel)
     {
          super(AnnotationType.ASSET, pageModel);
     }

     public void setContentType(ContentConstant.ContentTypes contentType) {
          this.contentType = contentType;
     }

     public ContentConstant.ContentTypes getContentType() {
          return contentType;
     }

     @Override
     public RectF getHomingRect()
     {
          // The rect is built on the first call from the current coordinates and reused after
          // that. For x=100, y=50, w=200, h=80 it is (80, 30, 340, 170).
          if(homingRect == null)
               homingRect = new RectF(x - 20, y - 20, (x + (w + 40)),  (y + (h + 40)));
          return homingRect;
     }

     @Override
     protected void write(DataOutputStream dos) throws IOException {
          dos.writeUTF(contentType.name());
          dos.writeFloat(x);
          dos.writeFloat(y);
          dos.writeFloat(w);
          dos.writeFloat(h);
     }

     @Override
     protected void read(DataInputStream dis) throws IOException {
          // valueOf throws IllegalArgumentException if the stored name is not a constant of the
          // enum.
          contentType = ContentConstant.ContentTypes.valueOf(dis.readUTF());
          x = dis.readFloat();
          y = dis.readFloat();
          w = dis.readFloat();
          h = dis.readFloat();
     }
}
