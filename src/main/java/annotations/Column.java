package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a model field to its table column. AbstractDataManager reads value() as the column name and
 * skips a field whose key() is PRIMARY_KEY_AUTO_INCREMENT when it builds insert values.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    String value();

    String key() default "";
}
