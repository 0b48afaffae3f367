/*
 * Shows license text. The layout and presenter are set up first, then the raw license resource
 * stream goes to the presenter and its returned string fills the text view.
 */
package it.rendaren.epubator.presentation.views.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import it.rendaren.epubator.R;
import it.rendaren.epubator.infrastructure.providers.FileProviderImpl;
import it.rendaren.epubator.presentation.presenters.LicensePresenter;
import it.rendaren.epubator.presentation.presenters.LicensePresenterImpl;

import java.io.InputStream;

public class LicenseActivity extends AppCompatActivity {
    private LicensePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the info layout, so the tv_infoview lookup below resolves; no action bar title is
        // set here.
        setContentView(R.layout.activity_info);

        presenter = new LicensePresenterImpl(new FileProviderImpl());

        setupTextInfo();
    }

    private void setupTextInfo() {
        TextView infoTV = findViewById(R.id.tv_infoview);
        InputStream is = getResources().openRawResource(R.raw.license);

        infoTV.setText(presenter.getLicenseInfo(is));
    }
}
