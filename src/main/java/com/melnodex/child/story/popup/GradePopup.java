/*
 * Drop-down popup that picks the child's age grade and sex. It reads and writes
 * AppConfig.global_grade and global_sex and saves them through PrefsUtils. One shared instance is
 * built from the application context. Four radio groups act as one choice: picking "all" clears
 * the others and sets both values to -1, while a grade group clears the other grade group and
 * "all". Every show rebinds the views so the checks match the current values, and a tip line names
 * what is still missing or sums up the choice.
 */
package com.melnodex.child.story.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.PrefsUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.util.AppConfig;

public class GradePopup extends BasePopup implements RadioGroup.OnCheckedChangeListener {
	private View contentView = null;
	/**
	 * Created lazily by getInstance and never cleared, so later calls reuse the same window and
	 * views.
	 */
	private static GradePopup instance;

	public GradePopup(Context context) {
		// The layout is inflated before init() runs, so initContent receives it through
		// getContentView().
		super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_grade, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		super.init();
	}

	public static GradePopup getInstance() {
		if (null == instance) {
			instance = new GradePopup(App.getContext());
		}
		return instance;
	}

	@Override
	protected void initContent(View view) {
		contentView = view;
		bindViews(view);
	}

	@Override
	protected final void onShow() {

	}

	@Override
	protected void onShown() {
		super.onShown();
		bindViews(contentView);
	}

	@Override
	protected void showCentered(View view) {
		showAsDropDown(view, Gravity.CENTER, 0);
	}

	protected final void reset() {

	}

	/**
	 * A value of -1 maps to the id -1, for which findViewById returns null, so no button is
	 * checked for that value. When both are unset the "all" button is checked instead. Checking a
	 * button fires the group listeners set just above, so onCheckedChanged runs and saves the
	 * values again.
	 */
	private void bindViews(View view) {
		RadioGroup grade1 = view.findViewById(R.id.rg_choose_grade1);
		grade1.setOnCheckedChangeListener(this);

		RadioGroup grade2 = view.findViewById(R.id.rg_choose_grade2);
		grade2.setOnCheckedChangeListener(this);

		RadioGroup sex = view.findViewById(R.id.group_choose_sex);
		sex.setOnCheckedChangeListener(this);

		RadioGroup rbAll = view.findViewById(R.id.rg_choose_all);
		rbAll.setOnCheckedChangeListener(this);

		RadioButton grageRb = view.findViewById(gradeToRadioId(AppConfig.global_grade));
		RadioButton sexRb = view.findViewById(sexToRadioId(AppConfig.global_sex));
		RadioButton allRb = view.findViewById(R.id.radio_choose_all);
		if (grageRb != null) {
			grageRb.setChecked(true);
		}
		if (sexRb != null) {
			sexRb.setChecked(true);
		}

		if (grageRb == null && sexRb == null) {
			allRb.setChecked(true);
		}
	}

	/**
	 * Grade codes 0 to 5 map to their age labels; any other value, including -1, gets the "all"
	 * label.
	 */
	public String getGradeText() {
		switch (AppConfig.global_grade) {
		case 0:
			return "胎教";
		case 1:
			return "0-1岁";
		case 2:
			return "1-3岁";
		case 3:
			return "3-5岁";
		case 4:
			return "5-7岁";
		case 5:
			return "7-12岁";
		default:
			return "全部";
		}
	}

	/**
	 * When either value is unset it returns the prompt text. Otherwise sex 0 gives the female
	 * label and any other sex the male label, followed by the grade label.
	 */
	public String getSummaryText() {
		StringBuffer buff = new StringBuffer();
		if (AppConfig.global_sex == -1 || AppConfig.global_grade == -1) {
			return "选择年龄";
		} else {
			return buff.append((AppConfig.global_sex == 0) ? "女宝" : "男宝").append("  ").append(getGradeText()).toString();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing a group with check(-1) also calls this listener with -1, which is ignored here
		// so the clears below don't recurse into saving.
		if (checkedId == -1) {
			return;
		}

		RadioButton r = contentView.findViewById(checkedId);
		if (!r.isChecked()) {
			return;
		} else {
			RadioGroup grade1 = contentView.findViewById(R.id.rg_choose_grade1);
			RadioGroup grade2 = contentView.findViewById(R.id.rg_choose_grade2);
			RadioGroup all = contentView.findViewById(R.id.rg_choose_all);
			RadioGroup sex = contentView.findViewById(R.id.group_choose_sex);
			// Keeps the groups mutually exclusive. Sex only clears "all", so it can stay checked
			// alongside a grade.
			if (R.id.rg_choose_all == group.getId()) {
				grade1.check(-1);
				grade2.check(-1);
				sex.check(-1);
			} else if (R.id.rg_choose_grade1 == group.getId()) {
				grade2.check(-1);
				all.check(-1);
			} else if (R.id.rg_choose_grade2 == group.getId()) {
				all.check(-1);
				grade1.check(-1);
			} else if (R.id.group_choose_sex == group.getId()) {
				all.check(-1);
			}
			if (group.getId() == R.id.group_choose_sex) {
				// Each button's tag must be a numeric string; it is parsed as the stored code.
				AppConfig.global_sex = Integer.parseInt((String) contentView.findViewById(checkedId).getTag());
				PrefsUtils.putInt("global_sex", AppConfig.global_sex);
			} else if (group.getId() == R.id.rg_choose_all) {
				AppConfig.global_grade = AppConfig.global_sex = -1;
				PrefsUtils.putInt("global_sex", AppConfig.global_sex);
				PrefsUtils.putInt("global_grade", AppConfig.global_grade);

			} else {
				AppConfig.global_grade = Integer.parseInt((String) contentView.findViewById(checkedId).getTag());
				PrefsUtils.putInt("global_grade", AppConfig.global_grade);
			}
			TextView tv = contentView.findViewById(R.id.choose_grade_tips);
			if (null == tv) {
				return;
			}

			// Exactly one value unset shows a colored hint asking for the missing one. Example:
			// sex 1 with grade -1 shows the choose-age hint. When both are set, or both unset, the
			// summary line is shown.
			if (AppConfig.global_sex == -1 ^ AppConfig.global_grade == -1) {
				tv.setVisibility(View.VISIBLE);
				tv.setTextColor(Color.parseColor("#00d3de"));
				if (AppConfig.global_grade == -1) {
					tv.setText(com.melnodex.child.story.AppConfig.getString(R.string.grade_choose_age));
				} else {
					tv.setText(com.melnodex.child.story.AppConfig.getString(R.string.grade_choose_sex));
				}
			} else {
				tv.setText("您选择了：" + getSummaryText());
			}
		}
	}

	/**
	 * Unknown grades and sexes return -1, so bindViews finds no button for them.
	 */
	private int gradeToRadioId(int grade) {
		switch (grade) {
		case 0:
			return R.id.radio_0;
		case 1:
			return R.id.radio_0_1;
		case 2:
			return R.id.radio_1_3;
		case 3:
			return R.id.radio_3_5;
		case 4:
			return R.id.radio_5_7;
		case 5:
			return R.id.radio_7_12;

		default:
			return -1;
		}
	}

	private int sexToRadioId(int sex) {
		switch (sex) {
		case 0:
			return R.id.radioFemale;
		case 1:
			return R.id.radioMale;
		default:
			return -1;
		}
	}

}
