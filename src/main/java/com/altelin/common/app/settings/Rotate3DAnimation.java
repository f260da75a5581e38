/*
 * Rotates a view about the X or Y axis between two angles around a fixed pivot, while moving it
 * along the Z axis. initialize creates the Camera, and applyTransformation uses it on each frame
 * to fill the frame's matrix.
 */
package com.altelin.common.app.settings;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3DAnimation extends Animation {
  private final float mFromDegrees;
  private final float mToDegrees;
  private final float mCenterX;
  private final float mCenterY;
  private final float mDepthZ;
  private final boolean mReverse;
  private Camera mCamera;
  private boolean mRotateX;

  public Rotate3DAnimation(float fromDegrees, float toDegrees, float centerX,
                           float centerY, float depthZ, boolean reverse, boolean rotateX) {
    mFromDegrees = fromDegrees;
    mToDegrees = toDegrees;
    mCenterX = centerX;
    mCenterY = centerY;
    mDepthZ = depthZ;
    mReverse = reverse;
    mRotateX = rotateX;
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    // The Camera is made here, so initialize must run before applyTransformation. The Animation
    // framework calls it before drawing any frame.
    mCamera = new Camera();
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    final float fromDegrees = mFromDegrees;
    // Linear between the two angles. For example, 0 to 90 degrees at an interpolated time of 0.5
    // gives 45.
    float degrees = fromDegrees
            + ((mToDegrees - fromDegrees) * interpolatedTime);

    final float centerX = mCenterX;
    final float centerY = mCenterY;
    final Camera camera = mCamera;
    final Matrix matrix = t.getMatrix();

    // save and restore keep each frame's translation and rotation from adding onto the next
    // frame's.
    camera.save();
    // When reversed, depth grows from 0 to mDepthZ; otherwise it shrinks from mDepthZ to 0.
    if (mReverse) {
      camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
    } else {
      camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
    }
    if (mRotateX) {
      camera.rotateX(degrees);
    } else {
      camera.rotateY(degrees);
    }
    camera.getMatrix(matrix);
    camera.restore();

    // Shifting before and after makes the rotation pivot on (centerX, centerY) instead of the
    // view's top-left corner.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }
}
