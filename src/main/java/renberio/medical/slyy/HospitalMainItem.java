/*
 * A list row that inflates hospital_main_item into itself and keeps its icon, title and
 * instruction views. bind copies one HospitalMainItemData's image resource id and two texts into
 * them.
 */
package renberio.medical.slyy;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HospitalMainItem extends LinearLayout {

	private ImageView mNotation;
	private TextView mTitle, mInstruction;

	public HospitalMainItem(Context context) {
		super(context);
		// inflate with this as root attaches the layout's views as children, so the findViewById
		// calls below can find them.
		inflate(context, R.layout.hospital_main_item, this);

		mNotation = (ImageView)findViewById(R.id.ivNotation);
		mTitle = (TextView)findViewById(R.id.tvMainTitle);
		mInstruction = (TextView)findViewById(R.id.tvIntroductions);
	}

	public void bind(HospitalMainItemData data) {
		mNotation.setImageResource(data.getNotationId());
		mTitle.setText(data.getMainTitle());
		mInstruction.setText(data.getInstructions());
	}
}
