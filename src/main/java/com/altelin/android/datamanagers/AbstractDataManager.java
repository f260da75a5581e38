/*
 * Maps rows of the encrypted books database to plain objects and back, by reflection over fields
 * annotated with Column. executeWithUserId gets a handle from getDatabase, narrows the caller's
 * query to the current user's id, turns each cursor row into an object through loadDataFromCrusor,
 * and releases the cursor with close. getContentValues goes the other way and builds insert values
 * from an object's annotated fields. Every member is static, so all subclasses share one database
 * handle field.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;

import annotations.Column;

import com.altelin.android.content.BooksOpenHelper;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class AbstractDataManager <T> {

    private static final String TAG = "AbstractDataManager";
    private static SQLiteDatabase db;

    public static final String PRIMARY_KEY_AUTO_INCREMENT = "PRIMARY_KEY_AUTO_INCREMENT";



    /**
     * Asks the helper for the database on every call and overwrites the shared field; on
     * FileNotFoundException the trace is printed and whatever the field held before is returned,
     * which is null if no earlier call succeeded.
     */
    protected static SQLiteDatabase getDatabase() {

        try {
            db = BooksOpenHelper.getDatabaseInstance(IgnitorApplication.getContext()).getDatabase();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return db;
    }


    /**
     * The queried table must have a user_id column. Returns null, not an empty list, when no row
     * matches.
     */
    protected static <T> List<T> executeWithUserId(
                                                   Class<T> tClass,
                                                   String tableName,
                                                   String[] columns,
                                                   String selection,
                                                   String[] selectionArgs,
                                                   String groupBy,
                                                   String having,
                                                   String sortedBy) throws Exception {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        List<T> allCollectons = null;

        /**
         * The queried table must have a user_id column; rows are
         * restricted to the current user's id.
         */

        if(sortedBy == null)
        {
            sortedBy = " user_id COLLATE NOCASE ";
        }

        if(selection != null)
        {
            // The user filter always supplies the last placeholder, so it lines up with the id
            // appended at the end of selectionArgs below.
            selection = selection + " and  user_id = ? " ;
        }
        else
        {
            selection =  " user_id = ? ";
        }

        if (selectionArgs != null) {
            int size = selectionArgs.length;
            // Example: args {"x","y"} become {"x","y",id}. copyOf returns a longer array, so the
            // caller's array is not modified.
            selectionArgs = Arrays.copyOf(selectionArgs, size + 1);
            selectionArgs[size] = DeviceUtils.getAltelinID(IgnitorApplication.getContext(),TAG );
        }
        else
        {
            selectionArgs = new String[1];
            selectionArgs[0] = DeviceUtils.getAltelinID(IgnitorApplication.getContext(),TAG );
        }

        cursor = db.query(tableName, columns, selection,  selectionArgs,  groupBy,  having,  sortedBy);

        // An empty result never enters the loop, which leaves allCollectons null.
        if (cursor != null && cursor.getCount() > 0  && cursor.moveToFirst()) {
            allCollectons = new ArrayList<T>();
            do {

                T t = loadDataFromCrusor(cursor, tClass);
                allCollectons.add(t);

            } while (cursor.moveToNext());
        }


        close(cursor);
        return  allCollectons;
    }


    /**
     * Creates T through its no-arg constructor and fills only fields annotated with Column,
     * reading the column named by the annotation. Only int, long and String fields and their boxed
     * forms are set; fields of other types keep their defaults. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException, which is caught and printed, so that
     * field stays unset. If instantiation fails, null is returned.
     */
    protected static <T> T loadDataFromCrusor(Cursor cursor, Class<T> tClass) {

        T t = null;

        try {
            t = tClass.newInstance();
            Field[] fields = tClass.getDeclaredFields();

            for (Field field : fields) {
                Column column = field.getAnnotation(Column.class);

                if (column == null) {
                    continue;
                }
                String columnName = column.value();
                Class<?> fieldType = field.getType();

                try {
                    if (fieldType.isAssignableFrom(Integer.class) || fieldType.isAssignableFrom(int.class)) {
                        int intValue = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
                        field.set(t, intValue);

                    } else if (fieldType.isAssignableFrom(Long.class) || fieldType.isAssignableFrom(long.class)) {
                        long longValue = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
                        field.set(t, longValue);

                    } else if (fieldType.isAssignableFrom(String.class)) {
                        String stringValue = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                        field.set(t, stringValue);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }


    /**
     * Fields whose annotation key equals PRIMARY_KEY_AUTO_INCREMENT are skipped so that the
     * database assigns their value on insert. Only int, long and String fields and their boxed
     * forms are written.
     */
    protected static <T> ContentValues getContentValues(T t) {
        ContentValues contentValues = new ContentValues();
        Class<?> aClass = t.getClass();
        Field[] fields = aClass.getDeclaredFields();

        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);

            if (column == null) {
                continue;
            }

            String columnName = column.value();
            if(column.key().equals(PRIMARY_KEY_AUTO_INCREMENT))
            {
                continue;
            }

            Class<?> fieldType = field.getType();
            try {
                // A null field is left out of the values rather than stored as NULL. For a
                // primitive field get returns a boxed value, so such a field is never skipped
                // here.
                if (field.get(t) == null)
                    continue;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


            if (fieldType.isAssignableFrom(Integer.class) || fieldType.isAssignableFrom(int.class)) {
                try {
                    contentValues.put(columnName, ((Number) field.get(t)).intValue());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            } else if (fieldType.isAssignableFrom(String.class)) {
                try {
                    contentValues.put(columnName, field.get(t).toString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else if (fieldType.isAssignableFrom(Long.class) || fieldType.isAssignableFrom(long.class)) {
                try {
                    contentValues.put(columnName, ((Number) field.get(t)).longValue());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return contentValues;
    }

    /**
     * Accepts a null cursor and prints, rather than rethrows, any exception raised while closing,
     * so callers can use it on every path.
     */
    protected static void close(Cursor cursor)
    {
        try
        {
            if (cursor != null)
                cursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
