/*
 * Wraps one private SharedPreferences file, app_pref. It holds cached server responses, an
 * analytics id and one-time flags for the install call and for tooltips. The first constructor
 * call opens the file into a static field, and later instances reuse it whatever Context they are
 * given. Each setter starts a new editor and writes at once, mostly with a synchronous commit.
 * Getters return false or an empty string when a key is absent.
 */
package com.jalrovex.redesign.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Static, so it is shared by all instances and set only by the first constructor call.
     */
    private static SharedPreferences prefs;

    /**
     * Holds only the editor of the most recent write.
     */
    private SharedPreferences.Editor editor;

    private static String installSendKey = "is_install_send";
    /**
     * Key names for the tooltip flags; each is set to true once its tooltip has been shown.
     */
    private static String tooltipCategoryKey = "tooltip_category_title";
    private static String tooltipWhatsappKey = "tooltip_whatsapp_pro_pic";
    private static String tooltipDpPreviewKey = "tooltip_dp_preview";
    private static String tooltipDpUploadKey = "tooltip_dp_upload";

    public AppPreferences(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    /**
     * Stores a boolean under a key the caller chooses. commit writes to disk before returning.
     */
    public void setFlag(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as false.
     */
    public boolean getFlag(String key){
        return prefs.getBoolean(key,false);
    }

    /**
     * This and the other cached-response getters return an empty string when nothing has been
     * stored yet.
     */
    public String getUpdateRes() {
        return prefs.getString("update_res", "");
    }

    public void setUpdateRes(String response) {
        editor = prefs.edit();
        editor.putString("update_res", response);
        editor.commit();
    }

    public String getCategoryRes() {
        return prefs.getString("category_res", "");
    }

    public void setCategoryRes(String response) {
        editor = prefs.edit();
        editor.putString("category_res", response);
        editor.commit();
    }

    public String getConfigRes() {
        return prefs.getString("config_res", "");
    }

    public void setConfigRes(String response) {
        editor = prefs.edit();
        editor.putString("config_res", response);
        editor.commit();
    }

    public void setAnalyticsId(String analyticsId) {
        editor = prefs.edit();
        editor.putString("analytics_id", analyticsId);
        editor.commit();
    }

    /**
     * Uses apply, so the disk write happens in the background. The in-memory value is visible to
     * isInstallApiDone at once.
     */
    public void setInstallApiDone(){
        editor = prefs.edit();
        editor.putBoolean("install_api", true);
        editor.apply();
    }

    public boolean isInstallApiDone(){
        return prefs.getBoolean("install_api", false);
    }

    /**
     * Each tooltip setter writes only true, and none of the tooltip methods resets the flag.
     */
    public void setTooltipCategoryShown() {
        editor = prefs.edit();
        editor.putBoolean(tooltipCategoryKey, true);
        editor.commit();
    }

    public boolean isTooltipCategoryShown() {
        return prefs.getBoolean(tooltipCategoryKey, false);
    }

    public void setTooltipWhatsappShown() {
        editor = prefs.edit();
        editor.putBoolean(tooltipWhatsappKey, true);
        editor.commit();
    }

    public boolean isTooltipWhatsappShown() {
        return prefs.getBoolean(tooltipWhatsappKey, false);
    }

    public void setTooltipDpPreviewShown() {
        editor = prefs.edit();
        editor.putBoolean(tooltipDpPreviewKey, true);
        editor.commit();
    }

    public boolean isTooltipDpPreviewShown() {
        return prefs.getBoolean(tooltipDpPreviewKey, false);
    }

    public void setTooltipDpUploadShown() {
        editor = prefs.edit();
        editor.putBoolean(tooltipDpUploadKey, true);
        editor.commit();
    }

    public boolean isTooltipDpUploadShown() {
        return prefs.getBoolean(tooltipDpUploadKey, false);
    }
}
