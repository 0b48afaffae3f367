/*
 * Opens the PDF read-only through a file descriptor and renders each page into a white bitmap as
 * wide as the screen. It adds one image view per page to a vertical layout. The renderer and the
 * descriptor stay open as fields until onDestroy closes them. If opening fails, the screen logs
 * the error and finishes without rendering.
 */
package it.rendaren.epubator.presentation.views.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.rendaren.epubator.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows every page of the PDF file named by the PDF_LINK extra, one under another, each rendered
 * to the screen's width.
 */
public class PdfViewerActivity extends AppCompatActivity {
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        String path = getIntent().getStringExtra("PDF_LINK");

        try {
            fileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
        } catch (IOException e) {
            Log.e("PdfViewerActivity", "cannot open " + path, e);
            finish();
            return;
        }

        LinearLayout pages = findViewById(R.id.pages);
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
            PdfRenderer.Page page = pdfRenderer.openPage(i);
            // The height keeps the page's aspect ratio, with integer division truncating. For
            // example, a 612 by 792 page on a 1080-pixel-wide screen gives 1080 * 792 / 612 = 1397
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            // render draws only the page content, so the bitmap is filled white first to give each
            // page a background.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The renderer allows only one open page at a time, so each page is closed before the
            // next openPage.
            page.close();

            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
            pages.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (pdfRenderer != null) pdfRenderer.close();
            if (fileDescriptor != null) fileDescriptor.close();
        } catch (IOException e) {
            Log.e("PdfViewerActivity", "close", e);
        }
    }
}
