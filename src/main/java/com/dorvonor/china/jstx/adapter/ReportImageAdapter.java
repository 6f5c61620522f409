package com.dorvonor.china.jstx.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The pictures of a picture report in a grid; they are shown as the partner-circle grid shows its
 * pictures.
 */
public class ReportImageAdapter extends PartnerCircleImageAdapter1 {

	public ReportImageAdapter(Context context, ArrayList<String> imgUrls) {
		super(context, imgUrls);
	}
}
