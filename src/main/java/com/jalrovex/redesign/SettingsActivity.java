/*
 * Shows the combined size of the app's internal and external cache directories and deletes both
 * trees when the clear-cache row is tapped, then recomputes the size. A second row opens the
 * privacy policy screen. getCacheSize sums both directories recursively through getDirectorySize
 * and formats the total, while clearCache removes them depth-first through deleteRecursive.
 */
package com.jalrovex.redesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.utility.AppUtils;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends BaseActivity
{
	private View clearCacheLayout;
	private View privacyPolicyLayout;
	private TextView cacheSizeText;


	private void updateCacheSizeText()
	{
		String size = getCacheSize();
		cacheSizeText.setText(size);
	}
	/**
	 * Sums file lengths depth-first; a null or unlistable directory counts as 0 bytes.
	 */
	public long getDirectorySize(File dir) {
		long size = 0;
		// listFiles() returns null when the directory is missing or unreadable
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return size;
		}
		for (File file : files) {
			if (file != null && file.isDirectory()) {
				size += getDirectorySize(file);
			} else if (file != null && file.isFile()) {
				size += file.length();
			}
		}
		return size;
	}

	/**
	 * Children are deleted before their directory, since a non-empty directory cannot be removed,
	 * and the first failure stops the walk with false. The directory itself is deleted too. Null
	 * or anything that is neither a file nor a directory returns false.
	 */
	public boolean deleteRecursive(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	public  String getCacheSize()
	{
		File directory = getCacheDir();
		File extDirectory = getExternalCacheDir();
		long directorySize = getDirectorySize(directory);

		directorySize += getDirectorySize(extDirectory);

		// A zero total returns a bare 0 with no unit, which also keeps log10 away from zero.
		if(directorySize <= 0)
			return "0";
		String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
		// digitGroups is the power of 1024 at or below the size: 1,572,864 bytes gives about 2.05,
		// truncated to 2, so the text reads 1.5 MB.
		int digitGroups = (int) (Math.log10(directorySize)/Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(directorySize/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	public void clearCache()
	{

		// Both results are ignored and any exception is dropped, so the size shown afterwards is
		// the only sign of what was removed.
		try{
			File cDir = getCacheDir();
			File exDir = getExternalCacheDir();
			deleteRecursive(cDir);
			deleteRecursive(exDir);
		}catch(Exception e){}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setupStatusBar();
		setupToolbar("Settings");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		clearCacheLayout = findViewById(R.id.layoutClearCacheSettings);
		cacheSizeText = findViewById(R.id.txtCacheSizeSettings);
		privacyPolicyLayout = findViewById(R.id.layoutPrivacyPolicySettings);

		clearCacheLayout.setBackgroundResource(AppUtils.getSelectableItemId(this));
		privacyPolicyLayout.setBackgroundResource(AppUtils.getSelectableItemId(this));

		clearCacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				clearCache();
				cacheSizeText.setText(getCacheSize());
			}
		});

		privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(SettingsActivity.this, PrivacyPolicy.class));
			}
		});

		updateCacheSizeText();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == android.R.id.home) 
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
