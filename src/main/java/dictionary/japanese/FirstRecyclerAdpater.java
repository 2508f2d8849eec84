/*
 * Binds a list of search results to rows that each show a word, a favorite star and an optional
 * inline banner. Tapping a word records it in history through the database helper and opens
 * FirstMeaningActivity with that word and its id. Tapping the star writes the flipped favorite
 * flag to the database, and only a successful update also changes the in-memory result and the
 * star text. Whether a row shows an ad depends on its position, the configured gap and a display
 * flag that the binding itself can switch off.
 */
package dictionary.japanese;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class FirstRecyclerAdpater extends RecyclerView.Adapter<FirstRecyclerAdpater.ViewHolder> {

    private Activity mActivity;
    private List<SearchResult> searchList;
    private FirstDataBaseHelper myDbHelper;
    /**
     * Ads go on every position that is a multiple of this gap; it must be nonzero while ads are
     * enabled, because the modulo would throw ArithmeticException.
     */
    private int ad_scrolling_gap;
    private boolean ad_display;


    FirstRecyclerAdpater(Activity activity, List<SearchResult> searchList, FirstDataBaseHelper myDbHelper, int ad_scrolling_gap, boolean ad_display) {
        mActivity = activity;
        this.searchList = searchList;
        this.myDbHelper = myDbHelper;
        this.ad_scrolling_gap = ad_scrolling_gap;
        this.ad_display = ad_display;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private AdView mAdView;
        private ViewGroup.LayoutParams layoutParams;
        private TextView tvWord, tvFavorite;

        private ViewHolder(View itemView) {
            super(itemView);
            tvWord = itemView.findViewById(R.id.tvWord);
            tvFavorite = itemView.findViewById(R.id.tvFavorite);
            mAdView = itemView.findViewById(R.id.mAdView);
            // The ad view's own layout params are kept so that binding can resize it in place,
            // with 0 by 0 hiding it.
            layoutParams = mAdView.getLayoutParams();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.first_recycler_row, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvWord.setText(searchList.get(position).getWord());

        // Once any position above 35 is bound, ad_display stays false for the rest of this
        // adapter's life, so scrolling back loads no further ads.
        if (position > 35) {
            ad_display = false;
        }

        // With a gap of 10, positions 10, 20 and 30 get an ad; position 0 is excluded, and 40
        // never gets one because it is above 35.
        if (ad_display && position % ad_scrolling_gap == 0 && position != 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            holder.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;   // a reused row may have been collapsed
            holder.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mAdView.loadAd(adRequest);
        } else {
            // Rows without an ad collapse the ad view to zero size, so it takes no space.
            holder.layoutParams.height = 0;
            holder.layoutParams.width = 0;
        }

        // ************** favorite star ************
        if (searchList.get(position).getFavorite() == 1) {
            holder.tvFavorite.setText(R.string.star_yellow);
        } else {
            holder.tvFavorite.setText(R.string.star_white);
        }

        // Rows whose favorite is -1 get no click listener, so tapping them opens nothing.
        if (searchList.get(position).getFavorite() != -1) {
            holder.tvWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDbHelper.updateHistory(searchList.get(position).getId());

                    Intent meaningIntent = new Intent(mActivity, FirstMeaningActivity.class);
                    meaningIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    meaningIntent.putExtra("word", searchList.get(position).getWord());
                    meaningIntent.putExtra("id", searchList.get(position).getId());
                    mActivity.startActivity(meaningIntent);
                }
            });
        } else {
            holder.tvWord.setOnClickListener(null);   // a reused row keeps no listener of the word it showed before
        }

        // set listener
        holder.tvFavorite.setOnClickListener(new View.OnClickListener() {
            // Recomputed on each click from the current in-memory flag, so repeated taps alternate
            // between 1 and 0.
            byte favorite = 0;
            @Override
            public void onClick(View v) {

                // 0 get new color and +, 1 remove color and -
                if (searchList.get(position).getFavorite() == 0) {
                    favorite = 1;
                } else {
                    favorite = 0;
                }

                // The UI and the in-memory flag change only when the update returns a positive
                // count; otherwise the star stays as it was.
                if (myDbHelper.updateFavorite(searchList.get(position).getId(), favorite) > 0) {
                    if (searchList.get(position).getFavorite() == 0) {
                        holder.tvFavorite.setText(R.string.star_yellow);
                        searchList.get(position).setFavorite(1);
                    } else {
                        holder.tvFavorite.setText(R.string.star_white);
                        searchList.get(position).setFavorite(0);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }


}
