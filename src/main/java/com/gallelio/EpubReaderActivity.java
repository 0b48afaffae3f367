/*
 * Opens the EPUB zip at the path given in the intent and reads container.xml to find the package
 * document. The book's title from that document goes to the action bar. The body HTML of each
 * spine chapter is joined, in spine order, into one TextView. Any read failure is logged and the
 * screen closes.
 */
package com.gallelio;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * Shows an EPUB's chapters in reading (spine) order under the book's title.
 */
public class EpubReaderActivity extends AppCompatActivity {
    public static final String KEY_BOOK_PATH = "KEY_BOOK_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub_reader);

        String path = getIntent().getStringExtra(KEY_BOOK_PATH);
        try (ZipFile zipFile = new ZipFile(path)) {
            // container.xml names the package document; its spine lists the chapters in order.
            String packagePath = readEntry(zipFile, "META-INF/container.xml", Parser.xmlParser())
                    .selectFirst("rootfile").attr("full-path");
            Document packageDocument = readEntry(zipFile, packagePath, Parser.xmlParser());
            // Chapter hrefs are relative to the package document's folder. For OEBPS/content.opf
            // this keeps OEBPS/. A package at the zip root gives an empty prefix, since
            // lastIndexOf returns -1 and -1 + 1 is 0.
            String folder = packagePath.substring(0, packagePath.lastIndexOf('/') + 1);

            Element title = packageDocument.selectFirst("dc|title");
            getSupportActionBar().setTitle(title != null ? title.text() : "");

            StringBuilder html = new StringBuilder();
            for (Element itemRef : packageDocument.select("spine > itemref")) {
                Element item = packageDocument.getElementById(itemRef.attr("idref"));
                // Hrefs in the package document are URL-encoded, so they are decoded to match zip
                // entry names; for example, %20 becomes a space.
                String chapterPath = folder + Uri.decode(item.attr("href"));
                html.append(readEntry(zipFile, chapterPath, Parser.htmlParser()).body().html());
            }

            TextView bookText = findViewById(R.id.book_text);
            bookText.setText(Html.fromHtml(html.toString()));
        } catch (IOException e) {
            Log.e("EpubReaderActivity", "cannot read " + path, e);
            finish();
        }
    }

    private static Document readEntry(ZipFile zipFile, String name, Parser parser) throws IOException {
        try (InputStream inputStream = zipFile.getInputStream(zipFile.getEntry(name))) {
            return Jsoup.parse(inputStream, "UTF-8", "", parser);
        }
    }
}
