/*
 * Shows the app's information text. onCreate sets the layout and title and builds a presenter over
 * a FileProviderImpl. It then opens the raw info resource and puts the presenter's string for that
 * stream into the text view.
 */
package it.rendaren.epubator.presentation.views.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import it.rendaren.epubator.R;
import it.rendaren.epubator.infrastructure.providers.FileProviderImpl;
import it.rendaren.epubator.presentation.presenters.InfoPresenter;
import it.rendaren.epubator.presentation.presenters.InfoPresenterImpl;

import java.io.InputStream;

public class InfoActivity extends AppCompatActivity {
    private InfoPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        getSupportActionBar().setTitle("Information");

        // The presenter must exist before setupTextInfo, which calls it.
        presenter = new InfoPresenterImpl(new FileProviderImpl());

        setupTextInfo();
    }

    private void setupTextInfo() {
        TextView infoTV = findViewById(R.id.tv_infoview);

        InputStream is = getResources().openRawResource(R.raw.info);

        infoTV.setText(presenter.getInfo(is));
    }
}
