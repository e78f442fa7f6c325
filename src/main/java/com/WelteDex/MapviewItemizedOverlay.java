/*
 * Holds a list of map pins and opens a dialog when one is tapped. The dialog shows the pin's title
 * and its snippet, which is the address. A pin whose snippet equals the mylocation string gets no
 * buttons. For other pins, the directions button calls DrawPath on the hosting map activity, and
 * the email button shares a maps query link built from the snippet.
 */
package com.WelteDex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MapviewItemizedOverlay extends ItemizedOverlay<OverlayItem> 
{
	/**
	 * Backing list for createItem and size, so the base overlay sees the items in the order they
	 * were added.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	Context mContext;
	public MapviewItemizedOverlay(Drawable defaultMarker, Context context)
	{
		// boundCenterBottom sets the marker's anchor at its bottom centre, so the pin's tip sits
		// on the point.
		super(boundCenterBottom(defaultMarker));
		this.mContext = context;
	}

	public void addOverlay(OverlayItem overlay) 
	{
		mOverlays.add(overlay);
		// populate must run after each add so the base class reads size and createItem again;
		// without it a new pin is neither drawn nor tappable.
		populate();
	}

	@Override
	protected boolean onTap(int index)
	{
		final OverlayItem item = mOverlays.get(index);

		final Dialog dialog = new Dialog(mContext);

		dialog.setContentView(R.layout.mapinfo);

		dialog.setTitle(item.getTitle());

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(item.getSnippet());

		Button GetDirection = (Button) dialog.findViewById(R.id.btnGetdirections);
		Button Email = (Button) dialog.findViewById(R.id.btnEmail);

		if (item.getSnippet().equals(mContext.getString(R.string.mylocation)))
		{
			GetDirection.setVisibility(View.GONE);
			Email.setVisibility(View.GONE);
		}
		else
		{
			GetDirection.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// The context must be a MapviewMultipleActivity or a MapviewActivity, because
					// the else branch casts without a check.
					if(mContext instanceof MapviewMultipleActivity)
						((MapviewMultipleActivity)mContext).DrawPath(item.getPoint(), 999);
					else
						((MapviewActivity)mContext).DrawPath(item.getPoint(), 999);

					dialog.dismiss();
				}
			});

			Email.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					String subject = mContext.getString(R.string.text_subject) + " " + item.getTitle();
					String message = subject + "\n" + item.getSnippet();
					// Spaces become '+' and other reserved characters are encoded for the query string.
					String link = "http://maps.google.com/maps?q=" + Uri.encode(item.getSnippet().replace(' ', '+'), "+");	
					SwebAppsUtility.shareItem(mContext, subject, message, link, message);
				}
			});

		}
		dialog.show();
		// Returning true marks the tap as handled.
		return true;
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return mOverlays.get(i);
	}

	@Override
	public int size() 
	{
		return mOverlays.size();
	}

}
