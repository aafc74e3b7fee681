/*
 * Feeds a ListView with one row per WmPromotionExpose entry. Each row is inflated once from the
 * station item layout, and its child views are found by tag and cached in a ViewHolder stored as
 * the row's tag; later calls reuse that holder when Android passes back a recycled convertView.
 * For each position, getView fills the labels from the entry, asks ImageLoader for the icon
 * asynchronously, and wires the gift button to report the click through PromotionService before
 * opening the entry's market URL. One ImageLoader serves every row, and the list given to the
 * constructor is read in place.
 */
package com.valdaria.weme.promotion.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.promotion.PromotionService;
import com.valdaria.weme.promotion.WmPromotionExpose;
import com.valdaria.weme.promotion.ui.imagecache.ImageLoader;
import com.valdaria.weme.util.AppUtil;
import com.valdaria.weme.util.ResourceUtil;

import java.util.List;

class StationListAdapter extends BaseAdapter
{
	private String TAG = "StationListAdapter";
	private final Context context;
	/**
	 * Held by reference, not copied; getCount, getItem and getItemId all index straight into it,
	 * so its size and order define every position.
	 */
	private final List<WmPromotionExpose> stationPromotionList;
	/**
	 * Created once per adapter and shared by every row's icon request.
	 */
	private final ImageLoader imageLoader;
	
	StationListAdapter(Context context,
			List<WmPromotionExpose> stationPromotionList)
	{
		this.context = context;
		this.stationPromotionList = stationPromotionList;
		
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount()
	{
		return this.stationPromotionList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.stationPromotionList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position itself, so an id stays tied to an entry only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is null only when the ListView has no recycled row to offer, so inflation
		// and the tag lookups run once per physical row rather than on every scroll.
		if (convertView == null)
		{
			convertView = ResourceUtil.getLayout(context, "weme_promotion_ui_station_item", parent, false);

			ViewHolder holder = new ViewHolder();

			holder.icon = (ImageView) convertView.findViewWithTag("weme_promotion_ui_station_icon");
			holder.gameName = (TextView) convertView.findViewWithTag("weme_promotion_ui_station_game_name");
			holder.exposeMessage = (TextView) convertView.findViewWithTag("weme_promotion_ui_station_expose_message");
			holder.rewardMessage = (TextView) convertView.findViewWithTag("weme_promotion_ui_station_reward_message");
			holder.description = (TextView) convertView.findViewWithTag("weme_promotion_ui_station_reward_description");
			holder.giftButton = (Button) convertView.findViewWithTag("weme_promotion_ui_station_gift_button");
			// Storing the holder as the row's tag is what lets the next line recover it for both
			// new and recycled rows.
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		WmLog.d(TAG,"getView: "+position+" : "+convertView+" : "+parent+" : "+holder);
		
		/*
		 *  Button labels by server zone (Korean by default)
		 */
		String giftMsg = "선물받기";
		// These defaults apply to any zone outside the JP and US groups below.
		String descriptionMsg = " [설치 후 로그인]";
		WmCore core = WmCore.getInstance();
		// With no core instance, the button and description are not set here and keep the text
		// from the layout or from the row's earlier binding.
		if (core != null)
		{
			WmCommonTypes.WmServerZone zone = core.getConfiguration().getServerZone();
			// The JP, CJP, US and CUS groups each match both their BETA and REAL zones.
			if ( zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA ||
				zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL  ||
				zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA ||
				zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL
			   )
			{
				giftMsg = "受け取る。";
				descriptionMsg = " [インストール]";
			}
			else if ( zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA ||
						zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL  ||
						zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA ||
						zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL
					)
			{
				giftMsg = "Receive";
				descriptionMsg = " [installation]";
			}
			holder.giftButton.setText(giftMsg);
			holder.description.setText(descriptionMsg);
		}
		
		// getItem returns Object, so the cast is needed; final lets the click listener below
		// capture this entry.
		final WmPromotionExpose station = (WmPromotionExpose) this.getItem(position);
		WmLog.d(TAG,"getView: "+station);

		// The icon arrives asynchronously; the handler applies it only when the bitmap is non-null
		// and success is true, so a failed or empty download leaves the ImageView unchanged.
		imageLoader.loadThumbnailImage(station.getIconUrl(), holder.icon, new ImageLoader.OnImageDownLoadHandler()
		{
			@Override
			public void onImageDownLoadHandlerComplete(boolean success, String requestUrl, Bitmap bitmap,
					final ImageView view)
			{
				WmLog.d(TAG,"OnImageDownLoadHandlerComplete: "+success);
				if (bitmap == null)
				{
					return;
				}
			
				if (success)
					view.setImageBitmap(bitmap);
			}
		});

		holder.gameName.setText(station.getGameName());
		holder.exposeMessage.setText(station.getExposeMessage());
		// If the layout gives this view marquee ellipsizing, being selected is what lets the text
		// scroll.
		holder.exposeMessage.setSelected(true);
		holder.rewardMessage.setText(station.getRewardMessage());
		// A new listener is set on every bind, replacing the one from the row's previous position,
		// so a recycled button acts for the current station.
		holder.giftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PromotionService.click(station.getPromotionId());
				AppUtil.launchViewer(context, station.getMarketUrl());
			}
		});
		return convertView;
	
	}

	/**
	 * Non-static inner class, so each holder also keeps a reference to its adapter.
	 */
	private class ViewHolder
	{
		public ImageView icon;
		public TextView gameName;
		public TextView exposeMessage;
		public TextView rewardMessage;
		public TextView description;
		public Button giftButton;
	}
}
