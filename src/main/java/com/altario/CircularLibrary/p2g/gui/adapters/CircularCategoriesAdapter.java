/*
 * Adapts a list of categories to rows that show a name and a thumbnail, and also listens to the
 * list's scroll state to decide when thumbnails may be fetched. A missing thumbnail is requested
 * only while the list is idle. When scrolling stops, the adapter redraws the visible rows so that
 * rows skipped during the scroll start their downloads. The download callback caches the bitmap on
 * the category and shows it only if the row still holds the same position. The adapter must be
 * registered as the list's scroll listener for listScrollState ever to leave its initial idle
 * value.
 */
package com.altario.CircularLibrary.p2g.gui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;

import java.util.List;

public class CircularCategoriesAdapter extends ArrayAdapter<Category> implements AbsListView.OnScrollListener {

    private List<Category> categoryArrayList;
    /**
     * Last scroll state reported by the list. It starts at 0, which equals SCROLL_STATE_IDLE, so
     * downloads are allowed until the list reports a scroll.
     */
    private int listScrollState;
    private int resourceId;

    public CircularCategoriesAdapter(Context context, int textViewResourceId, List<Category> categoryList) {
        super(context, textViewResourceId, categoryList);
        listScrollState = 0;
        this.categoryArrayList = categoryList;
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Rows are recycled: a new row has its views looked up once and stored as the tag, and a
        // reused row takes them back from the tag.
        if(convertView==null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
            viewHolder.circularCategoryName = (TextView)convertView.findViewById(R.id.categoryRow_name);
            viewHolder.circularCategoryImage = (ImageView)convertView.findViewById(R.id.categoryRow_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Category category = this.categoryArrayList.get(position);
        // Records which position this row now shows, so a download started for an earlier position
        // can tell that the row was reused.
        viewHolder.position = position;

        //GUI configuration

        viewHolder.circularCategoryImage.setImageBitmap(null);
        viewHolder.circularCategoryName.setText(category.getName());

        //if bitmap is null, launch thread to go get image
        if(category.getThumbnailBitmap() == null){
            // While the list scrolls, no download starts and the image stays cleared. The row is
            // bound again when the list goes idle and invalidateViews causes getView to run for
            // the visible rows.
            if(listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                ImageDownloader imageDownloader = new ImageDownloader(viewHolder, category, position);
                // For category id 42 the URL is the configured CircularCategoryImagesURL followed
                // by 42_60x60.png.
                StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppConfigValueForKey("CircularCategoryImagesURL"));
                urlBuilder.append(category.getId());
                urlBuilder.append("_60x60.png");
                FileManager.getInstance().executeDownLoadImageTask(imageDownloader, urlBuilder.toString());
            }
        } else {
            //If we have the Image set it
            viewHolder.circularCategoryImage.setImageBitmap(category.getThumbnailBitmap());
        }

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.listScrollState = scrollState;

        // Redrawing on idle rebinds the visible rows, which starts the downloads that were skipped
        // while scrolling.
        if(listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            view.invalidateViews();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public class ViewHolder {
        protected TextView circularCategoryName;
        protected ImageView circularCategoryImage;
        protected int position;
    }

    private class ImageDownloader extends DownloadImageTask {

        private ViewHolder holder;
        private Category category;
        private int position;

        private ImageDownloader(ViewHolder holder, Category category, int position) {
            this.holder = holder;
            this.category = category;
            this.position = position;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // A successful bitmap is cached even if the row has moved on, so the next getView for
            // this category shows it without a download.
            if(result!=null){
                category.setThumbnailBitmap(result);
            }

            // The row is updated only if it still shows this position and the list is idle. On a
            // null result the same download is started again for the same row, and this repeats
            // each time a null result arrives while both conditions hold.
            if(holder.position == position && listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){

                if(result != null){
                    holder.circularCategoryImage.setImageBitmap(result);
                } else {
                    ImageDownloader imageDownloader = new ImageDownloader(holder, category, position);
                    StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppConfigValueForKey("CircularCategoryImagesURL"));
                    urlBuilder.append(category.getId());
                    urlBuilder.append("_60x60.png");
                    FileManager.getInstance().executeDownLoadImageTask(imageDownloader, urlBuilder.toString());
                }

            }
        }
    }
}
