/*
 * Builds the About screen by filling its layout's three text views with the app name, the word for
 * version followed by the package's version name, and the description. It then reports a screen
 * view to the app's analytics each time it resumes.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.islamicprayertimes.R;
import com.mivaro.islamicprayertimes.inc.analytics.MyApplication;

/**
 * The About screen: the app's name, its version from the package and a line on what it does.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // False because the fragment manager attaches the returned view to the container itself.
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        CustomTextView textViewAboutAppName = v.findViewById(R.id.textViewAboutAppName);
        textViewAboutAppName.setText(getString(R.string.app_name));

        CustomTextView textViewAboutVersion = v.findViewById(R.id.textViewAboutVersion);
        try {
            // The version name is read from the installed package. If the lookup throws, the
            // version view keeps the text from its layout.
            String versionName = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
            textViewAboutVersion.setText(getString(R.string.version) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always found.
        }

        CustomTextView textViewAboutDescription = v.findViewById(R.id.textViewAboutDescription);
        textViewAboutDescription.setText(getString(R.string.about_app_description));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so coming back to this screen counts as another view.
        MyApplication.getInstance().trackScreenView("About Fragment");
    }
}
