/*
 * Shows a list of DocumentItem records in a RecyclerView, one inflated row per item with its name,
 * last-modified text and a type icon. RecyclerView calls onCreateViewHolder to inflate rows and
 * onBindViewHolder to fill them. Binding picks the icon from the url suffix and attaches a click
 * handler. Clicks send PDFs to PdfViewerActivity through an Intent and EPUBs to the GalleLio
 * reader. Other files get a generic icon and ignore clicks. The list is held by reference, so the
 * adapter reads whatever items its owner's list holds.
 */
package it.rendaren.epubator.presentation.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gallelio.GalleLio;

import it.rendaren.epubator.R;
import it.rendaren.epubator.presentation.models.DocumentItem;
import it.rendaren.epubator.presentation.views.activities.PdfViewerActivity;

import java.util.List;

public class DocumentItemAdapter extends RecyclerView.Adapter<DocumentItemAdapter.MyViewHolder> {

    private List<DocumentItem> documentItems;

    private Context context;

    /**
     * Looks up the three row views once per inflated row, so rebinding a recycled row only sets
     * text and images.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, createAt;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.name);
            createAt = view.findViewById(R.id.createAt);
            imageView = view.findViewById(R.id.imageView);
        }
    }


    public DocumentItemAdapter(List<DocumentItem> documentItems, Context context) {
        this.documentItems = documentItems;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false takes layout params from the parent but leaves attaching the row to
        // RecyclerView, which adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_document_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final DocumentItem documentItem = documentItems.get(position);
        holder.title.setText(documentItem.name);
        holder.createAt.setText(documentItem.getLastModified());

        // The same two suffix checks decide both the icon here and the click action below. A url
        // ending in neither gets ic_file.
        if (documentItem.isPDF()) {
            Glide.with(context)
                    .load(R.drawable.ic_pdf)
                    .into(holder.imageView);
        } else if (documentItem.isEpub()){
            Glide.with(context)
                    .load(R.drawable.ic_epub)
                    .into(holder.imageView);
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_file)
                    .into(holder.imageView);
        }

        // A new listener is set on every bind because holders are reused across positions. It
        // captures this position's item, which is why documentItem is final.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (documentItem.isPDF()) {
                    gotoPdfViewer(documentItem.url);
                } else if (documentItem.isEpub()) {
                    gotoEpubViewer(documentItem.url);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return documentItems.size();
    }

    private void gotoPdfViewer(String documentUrl) {
        Intent intent = new Intent(context, PdfViewerActivity.class);
        // The url travels under the PDF_LINK extra key.
        intent.putExtra("PDF_LINK", documentUrl);
        context.startActivity(intent);
    }

    private void gotoEpubViewer (String documentPath) {
        // Opens through the GalleLio singleton with a path, not through an Intent.
        GalleLio.get().openBook(documentPath);
    }
}
