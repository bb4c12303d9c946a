/*
 * Shows one doctor's profile inside its host activity. It reads the DoctorItem and an image URL
 * from that activity's launching intent rather than from fragment arguments. onCreateView inflates
 * the layout, binds the views, loads the data and fills the views, in that order, because initView
 * writes into the views and data that the earlier steps set.
 */
package renberio.medical.slyy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import renberio.medical.slyy.model.DoctorItem;
import renberio.medical.slyy.utils.ImageUtils;

public class AdvanceDoctorFragment extends Fragment
{
	ImageView doctorIcon;
	TextView doctorName;
	TextView doctorLevel;
	TextView doctorDivision;
	TextView doctorIntroduce;
	TextView doctorSkill;

	View rootView;

	private DoctorItem doctorItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Inflated with a null parent, so the root view's layout parameters are not taken from the
		// container.
		rootView = inflater.inflate(R.layout.activity_advance_doctor_frame, null);

		findViewById();
		getData();
		initView();

		return rootView;
	}

	private void findViewById()
	{
		doctorIcon = (ImageView) rootView.findViewById(R.id.doctor_icon);
		doctorName = (TextView) rootView.findViewById(R.id.doctor_name);
		doctorLevel = (TextView) rootView.findViewById(R.id.doctor_level);
		doctorDivision = (TextView) rootView.findViewById(R.id.doctor_division);
		doctorIntroduce = (TextView) rootView.findViewById(R.id.doctor_introduce);
		doctorSkill = (TextView) rootView.findViewById(R.id.doctor_skill);
	}

	private void getData()
	{
		doctorItem = (DoctorItem) getActivity().getIntent().getSerializableExtra("DoctorItem");
	}

	private void initView()
	{
		// An empty or null thumb gets the bundled placeholder drawable. Otherwise the picture is
		// fetched asynchronously from the separate imageUrl extra, not from the thumb value
		// itself.
		if ("".equals(doctorItem.getThumb()) || doctorItem.getThumb() == null)
		{
			doctorIcon.setImageDrawable(getResources().getDrawable(R.drawable.nom));
		}
		else
		{
			String imageUrl = getActivity().getIntent().getStringExtra("imageUrl");
			ImageUtils.downloadAsyncTask(doctorIcon, imageUrl);
		}

		doctorName.setText(doctorItem.getSubject());
		doctorLevel.setText(doctorItem.getProfession());
		// Department name and PSubject share one line, separated by two spaces.
		doctorDivision.setText(doctorItem.getDept_Name() + "  " + doctorItem.getPSubject());
		doctorIntroduce.setText(doctorItem.getIntroduce());
		doctorSkill.setText(doctorItem.getSkill());
	}

}
