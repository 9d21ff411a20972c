/*
 * Shows a list of Offer rows, each with a title, a description, an old and a new price, and an
 * icon fetched through the shared BitmapLoader. Rows are recycled through OfferViewHolder, and
 * more offers are appended with addOffers, which also refreshes the list.
 */
package de.renmevio.neueapps.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.renmevio.neueapps.MyApplication;
import de.renmevio.neueapps.R;
import de.renmevio.neueapps.controller.fragments.OffersFragment;
import de.renmevio.neueapps.model.helper.BitmapLoader;
import de.renmevio.neueapps.model.objects.Offer;
import de.renmevio.neueapps.model.objects.viewholder.OfferViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OffersAdapter extends ArrayAdapter<Offer> {

    private List<Offer> offers;
    private BitmapLoader bitmapLoader;

    private LayoutInflater inflater;

    /**
     * The given list is held by reference, so appends made here also change the caller's list.
     */
    public OffersAdapter(OffersFragment offersFragment, Context context, int textViewResourceId, List<Offer> objects) {
        super(context, textViewResourceId, objects);
        bitmapLoader = BitmapLoader.getInstance(MyApplication.getContext());
        inflater = LayoutInflater.from(MyApplication.getContext());
        this.offers = objects;
    }

    /**
     * Starts with an empty list of its own and no fragment, for callers that fill it later with
     * add or addOffers.
     */
    public OffersAdapter(Context context, int textViewResourceId) {
        this(null, context, textViewResourceId, new ArrayList<Offer>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfferViewHolder holder;

        // recycle view-holder / or create a new one
        if (convertView == null) {
            holder = new OfferViewHolder();
            convertView = inflater.inflate(R.layout.listitem_offer, parent, false);
            holder.setTitleView((TextView) convertView.findViewById(R.id.offer_title));
            holder.setDescriptionView((TextView) convertView.findViewById(R.id.offer_description));
            holder.setOldPriceView((TextView) convertView.findViewById(R.id.old_price));
            holder.setNewPriceView((TextView) convertView.findViewById(R.id.new_price));
            holder.setIconView((ImageView) convertView.findViewById(R.id.offer_icon));
            convertView.setTag(holder);
        } else {
            holder = (OfferViewHolder) convertView.getTag();
        }

        // The holder's position is set before any data is bound, so it already matches this row
        // when loadBitmap runs below.
        holder.setPosition(position);

        // set data and populate viewHolder
        Offer offer = offers.get(position);
        holder.setOffer(offer);
        // Shows the default icon first, so a recycled row does not keep the previous offer's icon
        // while the new one loads.
        holder.getIconView().setImageDrawable(MyApplication.getContext().getResources().getDrawable(R.drawable.default_icon));
        holder.getTitleView().setText(holder.getOffer().getTitle());
        holder.getDescriptionView().setText(holder.getOffer().getDescription());
        holder.getOldPriceView().setText(holder.getOffer().getOldPrice());
        holder.getNewPriceView().setText(holder.getOffer().getNewPrice());

        // Called last, once every field of the holder has been filled for this offer.
        bitmapLoader.loadBitmap(holder, position);

        return convertView;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Offer getItem(int position) {
        return offers.get(position);
    }

    /**
     * Adds without notifying the list, so call notifyDataSetChanged afterwards or use addOffers
     * instead.
     */
    @Override
    public void add(Offer object) {
        offers.add(object);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted ahead of a row.
        return position;
    }

    public void addOffers(List<Offer> newItems) {
        offers.addAll(newItems);
        this.notifyDataSetChanged();
    }
}
