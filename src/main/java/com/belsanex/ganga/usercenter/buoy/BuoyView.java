/*
 * Picks the spot background at construction: "hotspot" while Buoy.istouch is set, otherwise
 * "float_icon_right" when BuoyWindow.X is exactly 0 and "float_icon_left" at any other X.
 */
package com.belsanex.ganga.usercenter.buoy;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belsanex.ganga.utils.ResourceUtils;

public class BuoyView extends RelativeLayout
{
	public BuoyView(Context context)
	{
		super(context);
		if (Buoy.istouch)
		{
			setBackgroundResource(ResourceUtils.getDrawableId(context, "hotspot"));
		}else{
			if (BuoyWindow.X == 0)
			{
				setBackgroundResource(ResourceUtils.getDrawableId(context, "float_icon_right"));
			}else{
				setBackgroundResource(ResourceUtils.getDrawableId(context, "float_icon_left"));
			}
		}
	}
}
