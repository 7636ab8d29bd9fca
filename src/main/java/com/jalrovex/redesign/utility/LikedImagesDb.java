/*
 * Keeps the user's liked wallpapers in a local SQLite table, liked_images, through
 * SQLiteOpenHelper. The first instance opens the database into a static field that later instances
 * and all queries share. addLikedImage stores an image's three URLs and, when known, its category.
 * getLikedImages rebuilds ModelImage objects newest first, and isLiked and removeLikedImage look
 * rows up by image_id. Schema version 2 added the category columns, which onUpgrade adds to older
 * tables.
 */
package com.jalrovex.redesign.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.model.ModelImage;

import java.util.ArrayList;

public class LikedImagesDb extends SQLiteOpenHelper {
    /**
     * Static and opened once, so every instance works on the same connection even though each one
     * builds its own helper.
     */
    private static SQLiteDatabase database;

    public LikedImagesDb(Context context) {
        // Version 2 decides whether onCreate or onUpgrade runs when the database is first opened.
        super(context, "app_db", null, 2);

        if (database == null)
            database = this.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Fresh installs get the full version-2 schema, category columns included, so onUpgrade
        // never runs for them.
        String query = "CREATE TABLE liked_images(id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", image_id INTEGER , image_small TEXT , image_medium TEXT " +
                ", image_original TEXT, " +
                "category_id INTEGER, category_name TEXT )";

        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops a downloaded_images table on every upgrade; liked_images is kept.
        database.execSQL("DROP TABLE IF EXISTS downloaded_images");

        // Only databases older than version 2 lack the category columns. Existing rows get
        // category_id -1 and a null name.
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE liked_images ADD category_id INTEGER DEFAULT -1");
            database.execSQL("ALTER TABLE liked_images ADD category_name TEXT");
        }
    }

    public ArrayList<ModelImage> getLikedImages() {
        ArrayList<ModelImage> modelImages = new ArrayList<>();

        // Sorting by the autoincrement id in descending order returns the most recently added
        // likes first.
        Cursor cursor = database.rawQuery("SELECT  * FROM liked_images ORDER BY id DESC", null);

        if (cursor.moveToFirst()) {
            do {
                String imageId = cursor.getString(cursor.getColumnIndex("image_id"));
                String imagePathSmall = cursor.getString(cursor.getColumnIndex("image_small"));
                String imagePathMedium = cursor.getString(cursor.getColumnIndex("image_medium"));
                String imageOriginal = cursor.getString(cursor.getColumnIndex("image_original"));

                // A category_id of -1 from an upgrade, or a stored null that getInt reads as 0,
                // fails the > 0 test and leaves the category null.
                int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
                ModelCategory modelCategory = null;

                if (categoryId > 0) {
                    String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
                    modelCategory = new ModelCategory(-1);
                    modelCategory.id = String.valueOf(categoryId);
                    modelCategory.name = categoryName;
                }


                ModelImage modelImage = new ModelImage(imageId, imagePathSmall, imagePathMedium, imageOriginal, modelCategory);
                modelImages.add(modelImage);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return modelImages;
    }

    public void addLikedImage(ModelImage modelImage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("image_id", modelImage.id);
        contentValues.put("image_small", modelImage.imagePathSmall);
        contentValues.put("image_medium", modelImage.imagePathMedium);
        contentValues.put("image_original", modelImage.imageOriginal);

        // The category columns are filled only when both id and name are set; otherwise they stay
        // null.
        if (modelImage.modelCategory != null) {
            if (modelImage.modelCategory.id != null && modelImage.modelCategory.name != null) {
                contentValues.put("category_id", modelImage.modelCategory.id);
                contentValues.put("category_name", modelImage.modelCategory.name);
            }
        }

        // Returns the new row id, or -1 if the insert did not happen; the value is only logged.
        long newRowId = database.insertWithOnConflict("liked_images", null,
                contentValues, SQLiteDatabase.CONFLICT_IGNORE);

        Log.d("myInsertId", "" + newRowId);
    }

    public boolean isLiked(String imageId) {
        String selectQuery = "Select * from " + "liked_images" + " where " + "image_id" + " = ?";

        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(imageId)});
        // Any number of matching rows, one or more, counts as liked.
        if (c.getCount() <= 0) {
            c.close();
            return false;
        }
        c.close();
        return true;
    }

    public void removeLikedImage(String imageId) {
        // Deletes every row with this image_id.
        database.delete("liked_images", "image_id = ?", new String[]{String.valueOf(imageId)});
    }
}
