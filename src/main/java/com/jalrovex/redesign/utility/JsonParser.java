/*
 * Turns JSON arrays from the server into category and image models, appending them to lists the
 * caller owns instead of returning new ones. Category parsing fails fast: any missing field throws
 * JSONException to the caller. Wallpaper parsing catches every exception, so a bad entry stops the
 * loop but keeps the images already added.
 */
package com.jalrovex.redesign.utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.model.ModelImage;

public class JsonParser {
    public static void parseCategories(JSONArray dataArray, ArrayList<ModelCategory> allCategories) throws JSONException {
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject jsonObject = dataArray.getJSONObject(i);

            String categoryId = jsonObject.getString("id");
            String categoryTitle = jsonObject.getString("name");
            // The image URL is folder_path, then the fixed 50pc/ segment, then name; for example
            // "a/" and "b.jpg" give "a/50pc/b.jpg".
            String categoryImageUrl = jsonObject.getJSONObject("image").getString("folder_path") + "50pc/" +
                    jsonObject.getJSONObject("image").getString("name");

            // Categories built here pass 1 to the ModelCategory constructor, while those attached
            // to wallpapers below pass -1.
            ModelCategory modelCategory = new ModelCategory(1);
            modelCategory.id = categoryId;
            modelCategory.name = categoryTitle;
            modelCategory.imageUrl = categoryImageUrl;

            allCategories.add(modelCategory);
        }
    }

    /**
     * Each image gets its own category, built from its cid and category_name fields.
     */
    public static void parseWallpapers(JSONArray dataArray, ArrayList<ModelImage> allImages, ModelCategory modelCategory) {
        try {
            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject jsonObject = dataArray.getJSONObject(i);
                String imageId = jsonObject.getString("id");

                String imagePathSmall = jsonObject.getString("wallpaper_image_thumb");
                // Medium and original both read wallpaper_image, so the two hold the same URL.
                String imagePathMedium = jsonObject.getString("wallpaper_image");
                String imageOriginal = jsonObject.getString("wallpaper_image");

                String categoryId = jsonObject.getString("cid");
                String categoryTitle = jsonObject.getString("category_name");

                ModelCategory modelCategory1 = new ModelCategory(-1);
                modelCategory1.id = categoryId;
                modelCategory1.name = categoryTitle;

                allImages.add(new ModelImage(imageId, imagePathSmall, imagePathMedium, imageOriginal, modelCategory1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
