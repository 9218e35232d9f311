/*
 * Shows the about screen with the app name and installed version, and closes when the back icon is
 * tapped.
 */
package com.velmedex.dayima

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

class AboutUsActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        supportActionBar!!.hide()
        val version = applicationContext.packageManager.getPackageInfo(packageName, 0).versionName
        val aboutVersion = findViewById<TextView>(R.id.about_version)
        // The label is the app name, then "V", then the package versionName, joined with no
        // spaces.
        aboutVersion.text = resources.getString(R.string.app_name) + "V" + version
        val back = findViewById<ImageView>(R.id.about_back)
        back.setOnClickListener { finish() }
    }
}
