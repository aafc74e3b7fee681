/*
 * Shows a fullscreen, translucent dialog listing station promotions. The constructor inflates the
 * dialog layout, finds the list and empty-text views by tag, and inflates a separate header.
 * onCreate then sets the content, wires the header's close control, applies zone-specific title
 * and empty text, adds the header to the list, and builds the adapter. initView swaps in a fresh
 * StationListAdapter on the UI thread and toggles the empty message by list size. onResume fetches
 * the promotion again through WmPromotion and rebuilds the list from its station entries.
 */
package com.valdaria.weme.promotion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaria.weme.WmCommonTypes;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.promotion.WmPromotion;
import com.valdaria.weme.promotion.WmPromotionExpose;
import com.valdaria.weme.util.ResourceUtil;

import java.util.List;

/**
 * Station 리스트 창.
 * 
 * 프로모션 서비스가 발행한 Station 프로모션 리스트를 화면에 출력만 한다. 클릭은 각 아이템 리스트별로 동작한다.
 * 
 */
public class StationListDialog extends Dialog
{
	private static final String TAG = "StationListDialog";
	/**
	 * Set by every constructor, so it tracks only the most recently built dialog, for
	 * isShowingDialog.
	 */
	private static Dialog dialog;

	private final Activity activity;
	private final View contentView;
	/**
	 * Not final because onResume replaces it with the list from a fresh promotion fetch.
	 */
	private List<WmPromotionExpose> stationPromotionList;
	protected final TextView emptyTextView;
	protected final ListView stationListView;
	protected final View header;

	StationListDialog(Activity activity, List<WmPromotionExpose> stationPromotionList)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.setOwnerActivity(activity);
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The animation style is resolved by name at runtime and written into the window
		// attributes before the dialog is shown.
		lp.windowAnimations = ResourceUtil.getResourceId(getContext(), "weme_station_promotion_window_animations", "style");
		
		this.activity = activity;

		this.contentView = ResourceUtil.getLayout(activity, "weme_promotion_ui_station_list_dialog");
		this.stationListView = (ListView) contentView.findViewWithTag("weme_promotion_ui_station_list");
		this.emptyTextView = (TextView) contentView.findViewWithTag("weme_promotion_ui_station_empty_text");

		// Inflated without a parent so it can later be handed to addHeaderView.
		this.header = ResourceUtil.getLayout(this.getContext(), "weme_promotion_ui_station_header", null, false);

		this.stationPromotionList = stationPromotionList;
		dialog = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WmLog.d(TAG,"onCreate");

		this.setContentView(this.contentView);

		this.header.findViewWithTag("weme_promotion_ui_station_close").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		/*
		 * Title and empty text by server zone (Korean by default)
		 */
		String title = "위미선물방";
		// Defaults for zones outside the JP and US groups; with no core instance, neither the
		// title nor the empty text is set here.
		String empty = "새로운 이벤트가 준비 중입니다.\n조금만 기다려 주세요!";
		WmCore core = WmCore.getInstance();
		if (core != null )
		{
			WmCommonTypes.WmServerZone zone =  core.getConfiguration().getServerZone();
			if ( zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_BETA ||
				 zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_JP_REAL  ||
				 zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_BETA ||
				 zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CJP_REAL 
					)
			{
				title = "WEMEプレゼントルーム";
				empty = "イベント準備中です。\n少々お待ちください。";
			}
			else if ( zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_BETA  ||
				 zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_US_REAL  ||
				 zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_BETA ||
				 zone == WmCommonTypes.WmServerZone.WM_SERVER_ZONE_CUS_REAL	
					)
			{
				title = "WEME Gift";
				empty = "A new event is being prepared.\nThanks for your patience!";
			}
			
			((TextView) header.findViewWithTag("weme_promotion_ui_station_title")).setText(title);
			emptyTextView.setText(empty);
		}

		// isSelectable false keeps the header from acting as a list item, and adding it before
		// initView sets the adapter meets the ListView ordering that older platform versions
		// require.
		this.stationListView.addHeaderView(this.header, null, false);
		initView();
	}

	/**
	 * The back key does nothing, leaving the header's close control as the way this class offers
	 * to close the dialog.
	 */
	@Override
	public void onBackPressed()
	{
	}
	
	public void onPause()
	{
		
		WmLog.d(TAG,"onPause");
	}
	
	/**
	 * Requests the current promotion; the callback swaps in its station list and calls initView,
	 * which posts to the UI thread, so the callback's thread does not matter.
	 */
	public void onResume()
	{
		
		WmLog.d(TAG,"onResume");
		WmPromotion.getPromotion(new WmPromotion.WmPromotionCallback()
		{
			@Override
			public void onResult(WmError error, WmPromotion promotion)
			{
				List<WmPromotionExpose> promotionList = promotion.getStationExposeList();
				stationPromotionList = promotionList;
				
				initView();
			}
		});
	}	

	public static boolean isShowingDialog()
	{
		// True only when a dialog has been constructed and that latest one is currently showing.
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Each call builds a new adapter, with its own ImageLoader, rather than updating the old one;
	 * when the list is empty, the empty text shows while the list keeps its header.
	 */
	private void initView()
	{
		UiThreadManager.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (stationPromotionList.size() == 0)
				{
					emptyTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyTextView.setVisibility(View.GONE);
				}
				
				StationListAdapter adapter = new StationListAdapter(activity, stationPromotionList);
				stationListView.setAdapter(adapter);
			}
		});
	}
}
