/*
 * A search screen with a keyword box, a history drop-down and an embedded result fragment that
 * runs the searches. createContentView wires the input, the buttons and the keyboard search
 * action, places the result fragment in its container and loads the history. History is kept as
 * one "|"-joined preference string; saveHistory appends to it and reloads it, and updateHistory
 * rebuilds the drop-down with a clear-history entry as its last row. Drop-down picks and typed
 * searches both check for the device id command and for network access before saving the keyword
 * and calling search.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.common.android.util.PrefUtil;
import base.common.android.util.ToastUtil;
import base.common.lang.text.StringUtil;
import base.common.ui.view.ViewFinder;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.page.nav.FragmentNavigator;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.TipConstants;

import java.util.ArrayList;
import java.util.List;

public class SearchFrg extends BaseTitleFrg implements View.OnClickListener {
    /**
     * Lets the result fragment push a keyword back into the input box; showResultFragment attaches
     * it.
     */
    private SearchResultFrg.KeywordListener resultListener = new SearchResultFrg.KeywordListener() {

        @Override
        public void onKeywordSelected(String keyword) {
            input.setText(keyword);
        }
    };
    private static String historyKey = "";
    private ViewFinder finder;
    private ImageView clearButton;
    private AutoCompleteTextView input = null;
    /**
     * history and historyArray are both null when there is no history; otherwise both end with the
     * clear-history tip entry.
     */
    private String[] historyArray = null;
    private List<String> history;
    private ArrayAdapter<String> suggestionAdapter;

    /**
     * Cleared after the first focus request, so building the content view again does not pop the
     * keyboard again.
     */
    private boolean needsInitialFocus = true;

    /**
     * One result fragment is created with this screen and reused by every search call and every
     * showResultFragment.
     */
    private SearchResultFrg resultFrg = SearchResultFrg.updateFailedView();

    private void showResultFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (commonBean != null) {
            // Without a bean, the result fragment keeps whatever arguments it already has.
            resultFrg.setArguments(commonBean.toBundle("search", 0));
        }
        ft.replace(R.id.fragment_container, resultFrg);
        // Committing while allowing state loss lets the transaction go through even after the
        // host's state has been saved.
        ft.commitAllowingStateLoss();
        resultFrg.setKeywordListener(resultListener);
    }

    private void clearHistory() {
        // Empties the stored string and the drop-down together; updateHistory(null) removes the
        // adapter.
        PrefUtil.putString(historyKey, "");
        updateHistory(null);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            onInputEdited(s);
        }

        // All three callbacks update the clear button. beforeTextChanged sees the old text, but
        // the later calls see the new text, so the button's final visibility follows the new
        // content.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            updateClearButton(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            updateClearButton(s);
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            FormatUtils.hideSoftInputFromWindow(getActivity(), input);
            // The last row is always the clear-history entry added by updateHistory. For a history
            // of [a, b, tip], position 2 clears the history and empties the box.
            if (position == history.size() - 1) {
                clearHistory();
                input.setText("");
            } else {
                // A device id command or a missing network stops here, before the keyword is read
                // from the tapped row.
                if (checkDeviceIdCommand()) {
                    return;
                }
                if (!NetworkStateUtil.isAvailable()) {
                    ToastUtil.show(TipConstants.TIP_SEARCH_NONETWORK);
                    return;
                }

                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if (tv == null) {
                    return;
                }
                String keyword = (String) tv.getText();
                input.setText(keyword);
                input.clearFocus();
                // An empty row text is put in the box but is neither saved nor searched.
                if (keyword == null || keyword.equals("")) {
                    return;
                }
                saveHistory(keyword);

                // Drop-down picks pass 31 to search, while typed searches in performSearch pass
                // 32.
                resultFrg.search(keyword, 31);

            }

        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Any exception from showDropDown is caught and ignored, so a failed drop-down does
            // not stop the focus change.
            if (hasFocus && history != null && history.size() != 0) {
                try {
                    input.showDropDown();
                } catch (Exception e) {
                    return;
                }
            }
            if (!hasFocus) {
                FormatUtils.hideSoftInputFromWindow(getActivity(), v);
            }
        }
    };

    private void addContentView() {
        input = (AutoCompleteTextView) finder.findView(R.id.search_input_edit);
        input.setOnItemClickListener(itemClickListener);
        input.setOnFocusChangeListener(focusListener);
        input.setThreshold(0);

        input.addTextChangedListener(textWatcher);
        input.setOnClickListener(this);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v);
                    return true;
                }
                return false;
            }
        });

        clearButton = (ImageView) finder.findView(R.id.search_clear_btn);
        clearButton.setOnClickListener(this);

        Button searchButton = (Button) finder.findView(R.id.search_btn);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }

        // A bean that came from a push starts with its search keyword already filled in. Otherwise
        // the box gets focus and the soft keyboard, but only the first time.
        if (commonBean != null && commonBean.mFrPath.equals("push")) {
            String keyword = commonBean.mSearchKey;
            input.setText(keyword);
        } else if (needsInitialFocus) {
            needsInitialFocus = false;
            input.requestFocus();
            showSoftInput(0, input);
        }
    }

    private List<String> loadHistory() {
        List<String> result = new ArrayList<String>();
        // An empty stored value gives an empty list; otherwise each "|"-separated piece becomes
        // one entry, in stored order.
        String history = PrefUtil.getString(historyKey, "");
        if (!StringUtil.isEmpty(history)) {
            String[] strs = history.split("\\|");
            for (String str : strs) {
                result.add(str);
            }
        }
        return result;
    }

    public static SearchFrg newInstance() {
        SearchFrg fragment = new SearchFrg();
        return fragment;
    }

    @Override
    protected boolean needsPlayPanel() {
        return true;
    }

    private boolean checkDeviceIdCommand() {
        if (input.getText() != null
                && "deviceid".equalsIgnoreCase(input.getText().toString())) {
            input.setText(AppConfig.ANDROID_ID);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
                // The back button first calls the result fragment's addContentView2; this screen
                // is popped only when that returns false.
                if (!resultFrg.addContentView2()) {
                    FragmentNavigator.popBackStack(getHostActivity());
                }
                break;
            case R.id.iv_right_btn:
                performSearch(v);
                break;
            case R.id.search_clear_btn:
                input.setText("");
                break;
            case R.id.history_clear_btn:
                clearHistory();
                break;
            case R.id.search_input_edit:
                // Tapping the box reopens the history drop-down when there is any history,
                // ignoring any exception as focusListener does.
                if (history == null || history.size() == 0) {
                    break;
                }
                try {
                    input.showDropDown();
                } catch (Exception e) {
                    break;
                }
                break;
            default:
                break;
        }

    }

    private void performSearch(View v) {
        FormatUtils.hideSoftInputFromWindow(getActivity(), v);
        if (checkDeviceIdCommand()) {
            return;
        }
        if (!NetworkStateUtil.isAvailable()) {
            ToastUtil.show(TipConstants.TIP_SEARCH_NONETWORK);
            return;
        }

        // The emptiness check uses the untrimmed text, while the keyword that is saved and
        // searched is trimmed.
        if (input.getText() != null && !input.getText().toString().equals("")) {
            String keyword = input.getText().toString().trim();
            saveHistory(keyword);
            resultFrg.search(keyword, 32);
        } else {
            ToastUtil.show(TipConstants.TIP_SEARCH_TIP);
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View root = obtainInflater().inflate(R.layout.fragment_search,
                container, false);
        finder = new ViewFinder(root);
        addContentView();
        finder.findView(R.id.iv_left_btn).setOnClickListener(this);
        finder.findView(R.id.iv_right_btn).setOnClickListener(this);
        // The result fragment is attached before history loads, and updateHistory needs the input
        // that addContentView has already found.
        showResultFragment();

        updateHistory(loadHistory());

        return root;
    }

    private void updateHistory(List<String> list) {
        history = list;
        if (history == null || history.size() == 0) {
            input.setAdapter(null);
            history = null;
            historyArray = null;
        } else {
            // The clear-history tip is added to the list itself, so the contains check in
            // saveHistory also sees it. Each update copies the list into an array and builds a new
            // adapter from it.
            history.add(TipConstants.TIP_CLEAR_HISTORY);
            historyArray = new String[history.size()];
            for (int i = 0; i < history.size(); i++) {
                historyArray[i] = new String(history.get(i));
            }
            suggestionAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.auto_textview_item, historyArray);
            input.setAdapter(suggestionAdapter);
        }
    }

    private void saveHistory(String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            return;
        }
        // A keyword already in the loaded history is not stored twice. Otherwise it is appended
        // after a "|" separator, so a stored "a" plus "b" becomes "a|b", and the list is reloaded
        // so the drop-down shows it.
        if (history != null && history.contains(keyword)) {
            return;
        }
        String historyStr = PrefUtil.getString(historyKey, "");
        historyStr += "|" + keyword;

        PrefUtil.putString(historyKey, historyStr);
        updateHistory(loadHistory());
    }

    private void onInputEdited(Editable s) {
        // onInputEdited and updateClearButton both show the button exactly when the text is
        // non-empty.
        setClearButtonVisible(s.length() > 0);
    }

    private void updateClearButton(CharSequence s) {
        setClearButtonVisible(s.length() > 0);
    }

    private void setClearButtonVisible(boolean bVisible) {
        if (bVisible) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setClickable(true);
        } else {
            // A hidden clear button is also made unclickable.
            clearButton.setVisibility(View.GONE);
            clearButton.setClickable(false);
        }
    }

}
