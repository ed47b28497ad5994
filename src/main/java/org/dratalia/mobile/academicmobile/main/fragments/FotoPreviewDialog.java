/*
 * Bottom sheet that shows the user's picture and closes when tapped anywhere.
 */
package org.dratalia.mobile.academicmobile.main.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.utils.UtilAcademic;

public class FotoPreviewDialog extends BottomSheetDialogFragment implements View.OnClickListener {

	private ImageView img;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v=inflater.inflate(R.layout.dialog_foto_preview, container, false);
		v.setOnClickListener(this);
		img= v.findViewById(R.id.dialog_foto_preview_img);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The picture loads in onStart rather than onCreateView, so it is refreshed each time the
		// sheet becomes visible.
		UtilAcademic.setUserPicture(img);
	}

	@Override
	public void onClick(View v) {
		// Unlike dismiss, this does not throw if the host's state has already been saved.
		dismissAllowingStateLoss();
	}
}
