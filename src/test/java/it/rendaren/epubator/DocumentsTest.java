/*
 * End-to-end Robolectric tests of the document list and its viewers. Setup writes three PDFs, an
 * EPUB and a text file under external storage, all with one fixed modified time. The list, started
 * from the launcher, must show only the three documents outside the dropbox folder, sorted by name
 * ignoring case, and must carry cached favourite and last-opened state over. Tapping a row must
 * open the PDF viewer or the EPUB reader on that file. Further tests cover the DocumentItem cache
 * calls, type detection, list cloning and deletion. PDF rendering goes through the
 * ShadowPdfRenderer shadows set on the class.
 */
package it.rendaren.epubator;

import static it.rendaren.epubator.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.EpubReaderActivity;

import it.rendaren.epubator.presentation.models.DocumentItem;
import it.rendaren.epubator.presentation.utils.Utils;
import it.rendaren.epubator.presentation.views.activities.FilesActivity;
import it.rendaren.epubator.presentation.views.activities.PdfViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class DocumentsTest {
    // One fixed time for every file, so each row's date text can be compared with Utils.longToDate
    // of the same value.
    private static final long MODIFIED = 1_700_000_000_000L;
    private Application app;
    private File storage;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        write("Banana.pdf", pdf(3));
        write("sub/apple.epub", epub());
        write("sub/deeper/cherry.pdf", pdf(1));
        // The file under dropbox/ and the .txt file are decoys; neither may appear in the list.
        write("dropbox/hidden.pdf", pdf(1));
        write("notes.txt", "not a document".getBytes(StandardCharsets.UTF_8));
    }

    private void write(String path, byte[] content) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        // Set after writing, since writing the content would change the modification time.
        file.setLastModified(MODIFIED);
    }

    // Builds a minimal PDF whose page tree declares the given page count, each page a 612 by 792
    // box. Object 1 is the catalog and object 2 the page tree; pages are numbered from 3 up, so
    // pdf(3) makes objects 3, 4 and 5.
    private static byte[] pdf(int pages) {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        pdf.append("2 0 obj << /Type /Pages /Count ").append(pages).append(" >> endobj\n");
        for (int i = 0; i < pages; i++) {
            pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n");
        }
        // ISO-8859-1 maps each char to one byte, so the text becomes the file byte for byte.
        return pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Two chapters whose spine order is the reverse of their file names' order. */
    private static byte[] epub() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The package declares the dc prefix, so a dc|title lookup finds Storm Book.
            String[][] entries = {
                    {"mimetype", "application/epub+zip"},
                    {"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
                    {"OEBPS/content.opf", "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>Storm Book</dc:title></metadata>"
                            + "<manifest><item id=\"c1\" href=\"chapter1.xhtml\"/><item id=\"c2\" href=\"chapter2.xhtml\"/></manifest>"
                            + "<spine><itemref idref=\"c2\"/><itemref idref=\"c1\"/></spine></package>"},
                    {"OEBPS/chapter1.xhtml", "<html><body><p>It ended quietly.</p></body></html>"},
                    {"OEBPS/chapter2.xhtml", "<html><body><h1>One</h1><p>The storm began.</p></body></html>"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    // Checks that the launcher intent targets FilesActivity. It then waits for the progress dialog
    // shown while the files are gathered to close before any rows are read.
    private FilesActivity startFromLauncher() throws InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FilesActivity.class.getName(), launch.getComponent().getClassName());
        FilesActivity activity = Robolectric.buildActivity(FilesActivity.class, launch).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        idleUntil(() -> !progress.isShowing());
        return activity;
    }

    // Finds a row by its name text among the views currently attached to the RecyclerView. It
    // fails the test when none matches.
    private View row(FilesActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Glide decodes off the main thread; the icon's colour tells which resource it shows. */
    private void assertIcon(FilesActivity activity, String name, int drawable) throws InterruptedException {
        ImageView icon = row(activity, name).findViewById(R.id.imageView);
        idleUntil(() -> icon.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The resource's corner pixel is compared with the shown bitmap's centre pixel, so the
        // check depends on each icon being one colour at both points. The name is the failure
        // message.
        int expected = BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
        assertEquals(name, expected, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void listsDocumentsByNameWithCachedStateCarriedOver() throws Exception {
        // Seeds the cache before launch with apple.epub, holding state to carry over, and
        // gone.pdf, which has no file on disk.
        DocumentItem cached = new DocumentItem("apple.epub", new File(storage, "sub/apple.epub").getPath(), "", "", 0);
        cached.setLastOpened("yesterday");
        cached.setIsFavorite(true);
        DocumentItem.saveToCache(app, new ArrayList<>(Arrays.asList(cached, new DocumentItem("gone.pdf", "/gone.pdf", "", "", 0))));

        FilesActivity activity = startFromLauncher();

        assertEquals("Documents", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals(Utils.longToDate(MODIFIED), ((TextView) row.findViewById(R.id.createAt)).getText().toString());
        }
        // The expected order ignores case: apple, Banana, cherry. Plain string order would put
        // Banana first, because capitals sort before lower case.
        assertEquals(Arrays.asList("apple.epub", "Banana.pdf", "cherry.pdf"), names);
        assertIcon(activity, "apple.epub", R.drawable.ic_epub);
        assertIcon(activity, "Banana.pdf", R.drawable.ic_pdf);
        assertIcon(activity, "cherry.pdf", R.drawable.ic_pdf);

        // The cache must be rewritten to exactly the files found: gone.pdf is dropped, and new
        // files get empty last-opened text and no favourite flag.
        List<DocumentItem> saved = DocumentItem.loadFromCache(app);
        assertEquals(3, saved.size());
        for (DocumentItem item : saved) {
            boolean isApple = item.name.equals("apple.epub");
            assertEquals(isApple ? "yesterday" : "", item.getLastOpened());
            assertEquals(isApple, item.isFavorite());
        }
    }

    @Test
    public void tappingPdfRowsShowsEachFilesPages() throws Exception {
        FilesActivity activity = startFromLauncher();
        String[][] pdfs = {{"Banana.pdf", "3"}, {"cherry.pdf", "1"}};
        for (String[] pdf : pdfs) {
            row(activity, pdf[0]).performClick();
            // The PDF viewer intent is read from the activity's shadow, while the EPUB test below
            // reads its intent from the application's.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PdfViewerActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getStringExtra("PDF_LINK").endsWith("/" + pdf[0]));

            PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
            LinearLayout pages = viewer.findViewById(R.id.pages);
            // One image view per page: Banana.pdf was written with 3 pages and cherry.pdf with 1.
            assertEquals(Integer.parseInt(pdf[1]), pages.getChildCount());
            assertTrue(((ImageView) pages.getChildAt(0)).getDrawable() != null);
        }
    }

    @Test
    public void tappingEpubRowShowsChaptersInSpineOrder() throws Exception {
        FilesActivity activity = startFromLauncher();
        row(activity, "apple.epub").performClick();
        // The reader intent is looked up on the application rather than the activity. This matches
        // a start from the application context, as openBook does.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EpubReaderActivity.class.getName(), intent.getComponent().getClassName());

        EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().get();
        assertEquals("Storm Book", reader.getSupportActionBar().getTitle());
        String text = ((TextView) reader.findViewById(com.gallelio.R.id.book_text)).getText().toString();
        // Spine order puts chapter2's text before chapter1's. The full text is the failure
        // message.
        assertTrue(text, text.indexOf("The storm began.") >= 0 && text.indexOf("The storm began.") < text.indexOf("It ended quietly."));
    }

    @Test
    public void cacheCallsReadBackWhatTheyWrote() {
        // Entries are matched by url. The second add for /a.pdf replaces the first and takes its
        // new name, date and favourite flag. updateToCache for the uncached b.epub adds nothing.
        DocumentItem first = new DocumentItem("a.pdf", "/a.pdf", "", "monday", 1);
        DocumentItem.addOrUpdateToCache(app, first);
        DocumentItem renamed = new DocumentItem("A.pdf", "/a.pdf", "", "tuesday", 2);
        renamed.setIsFavorite(true);
        DocumentItem.addOrUpdateToCache(app, renamed);
        DocumentItem.updateToCache(app, new DocumentItem("b.epub", "/b.epub", "", "", 0));
        List<DocumentItem> local = DocumentItem.loadFromCache(app);
        assertEquals(1, local.size());
        assertEquals("A.pdf", local.get(0).name);
        assertEquals("tuesday", local.get(0).getLastModified());
        assertTrue(local.get(0).isFavorite());

        renamed.setLastOpened("now");
        DocumentItem.updateToCache(app, renamed);
        assertEquals("now", DocumentItem.loadFromCache(app).get(0).getLastOpened());
        // first still has the url /a.pdf, so it removes the renamed entry even though their names
        // differ.
        DocumentItem.removeFromCache(app, first);
        assertTrue(DocumentItem.loadFromCache(app).isEmpty());

        // The lists from saveToCacheDropboxFiles and saveToCacheGoogleDriveFiles are kept apart,
        // so clearing one leaves the other's two items.
        DocumentItem.saveToCacheDropboxFiles(app, Arrays.asList(first));
        DocumentItem.saveToCacheGoogleDriveFiles(app, Arrays.asList(first, renamed));
        assertEquals("/a.pdf", DocumentItem.loadFromCacheDropboxDocument(app).get(0).url);
        assertEquals(2, DocumentItem.loadFromCacheDriveDocument(app).size());
        DocumentItem.clearCacheDropboxDocument(app);
        assertTrue(DocumentItem.loadFromCacheDropboxDocument(app).isEmpty());
        assertEquals(2, DocumentItem.loadFromCacheDriveDocument(app).size());
    }

    @Test
    public void typesCopiesAndDeletion() {
        File file = new File(storage, "Banana.pdf");
        DocumentItem pdf = new DocumentItem("Banana.pdf", file.getPath(), "", "", 0);
        // Type comes from the url's lower-cased extension, so /sub/apple.EPUB still counts as
        // epub.
        DocumentItem epub = new DocumentItem("apple.epub", "/sub/apple.EPUB", "", "", 0);
        assertTrue(pdf.isPDF() && !pdf.isEpub() && epub.isEpub() && !epub.isPDF());
        assertEquals("pdf", pdf.getType());
        assertEquals("epub", epub.getType());

        // cloneList must copy each item, so renaming a copy leaves the original named Banana.pdf.
        List<DocumentItem> copies = DocumentItem.cloneList(Arrays.asList(pdf, epub));
        copies.get(0).name = "changed";
        assertEquals(2, copies.size());
        assertEquals("Banana.pdf", pdf.name);

        // delete returns true the first time and false once the file is gone.
        assertTrue(pdf.delete());
        assertFalse(file.exists());
        assertFalse(pdf.delete());
    }
}
