/*
 * Binds recipes to list rows showing a name and thumbnail, and downloads missing thumbnails only
 * while the list is idle. getView reuses rows through a tag-held ViewHolder, shows a placeholder,
 * then either the recipe's cached bitmap or starts a download. As a scroll listener, the adapter
 * redraws visible rows when scrolling stops so rows skipped during scrolling start their
 * downloads. Each download caches its bitmap on the recipe and shows it only if the row still
 * displays the same position.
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

import com.altario.CircularData.p2g.data.Recipe;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;

import java.util.ArrayList;

public class RecipeAdapter extends ArrayAdapter implements AbsListView.OnScrollListener {

    private int resourceId;
    private ArrayList<Recipe> list;

    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so downloads run before any scroll event
     * arrives.
     */
    private int listScrollState;

    public RecipeAdapter(Context context, int textViewResourceId, ArrayList<Recipe> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**
         * @params: position -> (int) - element position
         convertView -> (View) - the row that is processed

         **/

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);

            holder.recipeName = (TextView) convertView.findViewById(R.id.recipesRow_name);
            holder.recipeImage = (ImageView) convertView.findViewById(R.id.recipesRow_image);
            // Keeping the holder as the row's tag lets a recycled row skip inflation and the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Records which position the row now shows, so a download for an earlier position does not
        // overwrite it.
        holder.position = position;

        Recipe currentRecipe = list.get(position);
        holder.recipeName.setText(currentRecipe.getName());

        // The placeholder goes first so a recycled row never keeps the previous recipe's picture
        // while its own loads.
        holder.recipeImage.setImageResource(R.drawable.generic_recipe_comming_soon);
        if (currentRecipe.getThumbnailBitmap() == null) {
            if (listScrollState == SCROLL_STATE_IDLE) {
                ImageDownloader imageDownloader = new ImageDownloader(holder, currentRecipe, position);
                FileManager.getInstance().executeDownLoadImageTask(imageDownloader, currentRecipe.getThumbnailImageLink());
            }
        } else {
            holder.recipeImage.setImageBitmap(currentRecipe.getThumbnailBitmap());
        }

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        listScrollState = scrollState;
        if (listScrollState == SCROLL_STATE_IDLE) {
            // Redrawing calls getView again for visible rows, now idle, so their missing
            // thumbnails start downloading.
            absListView.invalidateViews();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public class ViewHolder {
        protected TextView recipeName;
        protected ImageView recipeImage;
        protected int position;

    }

    private class ImageDownloader extends DownloadImageTask {
        private ViewHolder holder;
        private Recipe recipe;
        private int position;

        private ImageDownloader(ViewHolder holder, Recipe recipe, int position) {
            this.holder = holder;
            this.recipe = recipe;
            this.position = position;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
                // Caching on the recipe lets later getView calls show the bitmap without another
                // download.
                recipe.setThumbnailBitmap(result);
            }

            // Example: a download started for position 3 whose row was recycled to show position
            // 10 sees holder.position 10, so its bitmap is cached but not displayed.
            if (holder.position == position && (listScrollState == SCROLL_STATE_IDLE && result != null)) {
                holder.recipeImage.setImageBitmap(result);
            }
        }
    }
}
