/*
 * Runs a search screen: a text box that offers stored history as drop-down suggestions, and a
 * child SearchResultFragment that carries out searches. History is one preference string under
 * historyKey with entries joined by "|"; loadHistory splits it and updateHistory appends
 * AppConfig.TIP_CLEAR_HISTORY as a last row, so picking that row clears history rather than
 * searching. A search from the keyboard action, the right button or a history row first checks for
 * the "deviceid" text and for a network connection, then saves the keyword and calls
 * resultFragment.searchWithType, with 32 from the box and 31 from history. The result fragment
 * sends chosen keywords back through searchListener, and the clear button's visibility follows the
 * text length.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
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

import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.child.story.util.NetworkStateUtil;

import app.util.PrefsUtils;
import app.util.ToastUtils;
import base.core.lib.util.StringUtils;
import lib.core.ui.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseTitleFragment implements View.OnClickListener {

    /**
     * 结果页选中关键词时填入搜索框
     */
    private SearchResultFragment.SearchListener searchListener = new SearchResultFragment.SearchListener() {
        @Override
        public void onKeywordSelected(String key) {
            // Writing the key into the box fires the text watcher, so the clear button appears
            // too.
            searchInput.setText(key);
        }
    };
    private ArrayAdapter<String> suggestionAdapter;
    private static String historyKey = "key_history_keyword";
    /**
     * When non-null, the list always ends with the clear-history tip row; it is set to null rather
     * than left empty when there is no history.
     */
    private List<String> historyList;    //搜索历史

    /**
     * 子结果fragment
     */
    private SearchResultFragment resultFragment;
    private ViewFinder viewFinder;
    private ImageView clearButton;
    /**
     * 文字改变监听
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onSequenceChanged(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            onSequenceChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            onEditableChanged(s);
        }
    };
    /**
     * 搜索历史点击监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FormatUtils.hideSoftInputFromWindow(getActivity(), searchInput);
            // The last row is the clear tip: with history "a|b" the rows are a, b, tip, so
            // position 2 clears history and empties the box.
            if (position == historyList.size() - 1) {
                clearHistory();
                searchInput.setText("");
            } else {
                // handleDeviceId looks at the box's current text, not at the tapped row.
                if (handleDeviceId()) {
                    return;
                }
                if (!NetworkStateUtil.isConnected()) {
                    ToastUtils.showShortToast(AppConfig.TIP_SEARCH_NONETWORK);
                    return;
                }
                // Rows are laid out from R.layout.auto_textview_item and read through
                // android.R.id.text1; without that view the tap does nothing.
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                if (textView == null) {
                    return;
                }

                String keyword = (String) (textView.getText());
                searchInput.setText(keyword);
                searchInput.clearFocus();
                if (keyword == null || keyword.equals("")) {
                    return;
                }
                // A history pick saves the keyword, though saveHistory skips it when it is already
                // listed, and then searches with type 31.
                saveHistory(keyword);
                resultFragment.searchWithType(keyword, 31);
            }
        }

    };
    /**
     * 搜索输入框焦点监听
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus opens the history drop-down only when history exists; a failure to show it is
            // ignored. Losing focus hides the soft keyboard.
            if (hasFocus && historyList != null && historyList.size() != 0) {
                try {
                    searchInput.showDropDown();
                } catch (Exception e) {
                    return;
                }
            }
            if (!hasFocus) {
                FormatUtils.hideSoftInputFromWindow(getActivity(), view);
            }
        }
    };
    private AutoCompleteTextView searchInput = null;

    /**
     * Mirrors historyList, tip row included, as the array behind suggestionAdapter.
     */
    private String[] suggestions = null;

    /**
     * Only the first initSearchInput without a "push" bean focuses the box and calls
     * sendInputMessage; later view creations leave it as is.
     */
    private boolean firstShow = true;

    /**
     * The result fragment is made once, in the constructor, so each createContentView re-attaches
     * that same instance.
     */
    public SearchFragment() {
        resultFragment = SearchResultFragment.newInstance();

    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.fragment_search,
                container, false);
        viewFinder = new ViewFinder(root);

        //搜索建议
        initSearchInput();
        // 左边的按钮
        viewFinder.find(R.id.iv_left_btn).setOnClickListener(this);
        // 右边的按钮
        viewFinder.find(R.id.iv_right_btn).setOnClickListener(this);

        // updateHistory needs searchInput, so it must run after initSearchInput.
        initResultFragment();
        updateHistory(loadHistory());
        return root;
    }

    @Override
    protected boolean needsPlayObserver() {
        return true;
    }

    private void initResultFragment() {

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        // When a bean was handed to this screen, the result fragment gets its bundle built with
        // "search" and 0.
        if (bean != null) {
            Bundle bundle = bean.toBundle("search", 0);
            resultFragment.setArguments(bundle);
        }
        ft.replace(R.id.fragment_container, resultFragment);
        ft.commit();
        resultFragment.setSearchListener(searchListener);
    }

    private void initSearchInput() {
        searchInput = (AutoCompleteTextView) viewFinder.find(R.id.search_input_edit);

        searchInput.setOnItemClickListener(itemClickListener);
        searchInput.setOnFocusChangeListener(focusListener);
        // A threshold of 0 lets the history drop-down show while the box is still empty.
        searchInput.setThreshold(0);

        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch(v);
                    return true;
                }
                return false;
            }
        });

        // 清除和搜索按钮
        clearButton = (ImageView) viewFinder.find(R.id.search_clear_btn);
        clearButton.setOnClickListener(this);
        Button searchBtn = (Button) viewFinder.find(R.id.search_btn);
        if (searchBtn != null) {
            searchBtn.setOnClickListener(this);
        }

        // A bean whose mFrPath is "push" pre-fills its mSearchKey and skips the automatic focus.
        if (bean != null && bean.mFrPath.equals("push")) {
            String key = bean.mSearchKey;
            searchInput.setText(key);
        } else if (firstShow) {
            firstShow = false;
            searchInput.requestFocus();
            sendInputMessage(0, searchInput);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.iv_left_btn:
                // Back is first offered to the result fragment, and this screen is popped only
                // when handleBack returns false.
                if (!resultFragment.handleBack()) {
                    FragmentNavigator.popFragmentOf(getHostActivity());
                }
                break;

            case R.id.iv_right_btn:
                onSearch(view);
                break;

            case R.id.history_clear_btn:
                clearHistory();
                break;
            // 清除按钮
            case R.id.search_clear_btn:
                searchInput.setText("");
                break;
            //searchInput
            case R.id.search_input_edit:
                // Tapping the box reopens the history drop-down, which may have been dismissed
                // while the box kept focus.
                if (historyList != null && historyList.size() != 0) {
                    try {
                        searchInput.showDropDown();
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 执行搜索，首先检查网络
     */
    private void onSearch(View v) {
        FormatUtils.hideSoftInputFromWindow(getActivity(), v);	// 隐藏软键盘
        if (handleDeviceId()) {
            return;
        }
        if (!NetworkStateUtil.isConnected()) {
            ToastUtils.showShortToast(AppConfig.TIP_SEARCH_NONETWORK);
            return;
        }
        // The raw text must be non-empty; the trimmed text is what gets saved and searched with
        // type 32.
        if (searchInput.getText() != null && !searchInput.getText().toString().equals("")) {
            String keywords = searchInput.getText().toString().trim();
            saveHistory(keywords);
            // 按下搜索键时显示搜索到的结果情况
            resultFragment.searchWithType(keywords, 32);
        } else {
            ToastUtils.showShortToast(AppConfig.TIP_SEARCH_TIP);
        }
    }

    /**
     * 保存搜索内容历史
     *
     * @param content 搜索内容
     */
    private void saveHistory(String content) {
        if (StringUtils.isEmpty(content))
            return;
        // Duplicates are skipped by checking the in-memory list, so an existing keyword keeps its
        // place and is not appended again.
        if (historyList != null && historyList.contains(content))
            return;
        String history = PrefsUtils.getString(historyKey, "");
        // With "cat" already stored, saving "dog" writes "cat|dog"; the list is then rebuilt from
        // the preference rather than edited in place.
        String newHis = StringUtils.isEmpty(history) ? content : history + "|" + content;
        PrefsUtils.putString(historyKey, newHis);
        List<String> data = loadHistory();
        updateHistory(data);
    }

    /**
     * 加载历史搜索数据
     */
    private List<String> loadHistory() {
        List<String> strList = new ArrayList<String>();
        String history = PrefsUtils.getString(historyKey, "");
        if (StringUtils.isEmpty(history))
            return strList;
        // split takes a regular expression, so the pipe is escaped to split on the literal
        // character.
        String[] strs = history.split("\\|");
        for (String s : strs) {
            strList.add(s);
        }
        return strList;
    }

    /**
     * 清空历史
     */
    private void clearHistory() {
        PrefsUtils.putString(historyKey, "");
        // Passing null takes the else branch of updateHistory, which detaches the adapter and
        // clears both fields.
        updateHistory(null);
    }

    /**
     * 加载最新的历史
     */
    private void updateHistory(List<String> newHistoryList) {
        // The list passed in is changed by adding the tip row; loadHistory returns a new list on
        // each call, so the stored string is not affected.
        historyList = newHistoryList;
        if (historyList != null && historyList.size() != 0) {
            historyList.add(AppConfig.TIP_CLEAR_HISTORY);
            suggestions = new String[historyList.size()];
            for (int i = 0; i < historyList.size(); i++) {
                suggestions[i] = new String(historyList.get(i));
            }
            suggestionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.auto_textview_item,
                    suggestions);
            searchInput.setAdapter(suggestionAdapter);
        } else {
            searchInput.setAdapter((ArrayAdapter<String>) null);
            // An empty list is turned into null so that the historyList != null checks elsewhere
            // cover both cases.
            historyList = null;
            suggestions = null;
        }
    }

    /**
     * 输入 deviceid 时在搜索框中显示设备ID
     */
    private boolean handleDeviceId() {
        // The check ignores case. On a match the box shows ANDROID_ID and true is returned, so
        // callers stop before the network check and the search.
        if (searchInput.getText() != null && "deviceid".equalsIgnoreCase(searchInput.getText().toString())) {
            searchInput.setText(com.melnodex.child.story.AppConfig.ANDROID_ID);
            return true;
        }
        return false;
    }

    private void onEditableChanged(Editable editable) {
        setClearButtonVisible(editable.length() > 0);
    }

    private void onSequenceChanged(CharSequence s) {
        setClearButtonVisible(s.length() > 0);
    }

    /**
     * Hidden uses GONE and also turns off clicks, so the button neither takes space nor reacts
     * when the box is empty.
     */
    private void setClearButtonVisible(boolean isVisible) {
        if (isVisible) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setClickable(true);
        } else {
            clearButton.setVisibility(View.GONE);
            clearButton.setClickable(false);
        }
    }


}
