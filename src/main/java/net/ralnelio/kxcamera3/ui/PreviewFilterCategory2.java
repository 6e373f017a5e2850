/*
 * Shows a horizontal strip of camera filter entries and reports the chosen one to the hosting
 * activity. The entry list combines a fixed set of built-in effects with whichever device color
 * effects setCameraColorEffectList stored, so that list must be set before onCreate for those
 * entries to appear. Taps and Change steps look up an entry's effect key and level, pass them to
 * the activity's onFilterChanged, then record the committed level and position and move the
 * adapter's highlight. Tapping the already committed entry fires the activity's shutter callback
 * instead. The adapter is built from a posted handler message, after the view is inflated.
 */
package net.ralnelio.kxcamera3.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ralnelio.kxcamera3.CameraActivity;
import net.ralnelio.kxcamera3.control.OnShutterButtonListener;
import professionellcamera.camera.hd.filter.cameraeffect.R;

public class PreviewFilterCategory2 extends Fragment implements OnRecyleViewItemClickedListener {
    /**
     * Bundle keys under which getInstance stores the initial level and effect key that onCreate
     * reads back.
     */
    private static final String INIT_SELECTED_CATEGORY = "category";
    private static final String INIT_SELECTED_TYPE = "type";
    /**
     * Handler message code that builds or rebuilds the adapter from mData.
     */
    private static final int SHOW_FIRST_LEVEL = 1;
    /**
     * Level tags stored under LEVEL_KEY in each entry and passed to onFilterChanged: built-in
     * effects carry LEVEL_GLOBAL, effects taken from the device list carry LEVEL_OTHER.
     */
    public static final String LEVEL_GLOBAL = "level_global";
    public static final String LEVEL_OTHER = "level_other";
    private static final String EFFECT_KEY = "effect_key";
    /**
     * An entry with this effect key at level LEVEL_GLOBAL rebuilds the strip instead of reporting
     * a filter change.
     */
    private static final String EFFECT_KEY_OHTER = "effect_other";
    private static final String LEVEL_KEY = "LEVEL_KEY";

    /**
     * The hosting activity must implement this, or onAttach throws ClassCastException. The type
     * argument of onFilterChanged is the entry's effect_key value.
     */
    public interface OnPreviewFilterChangedListener extends OnShutterButtonListener {
        void onFilterChanged(String level, String type);
    }

    /**
     * Shared by every getInstance call, so repeated calls return the same fragment with replaced
     * arguments.
     */
    private static PreviewFilterCategory2 instance;

    private OnPreviewFilterChangedListener mOnFilterChangedListener;

    private RecyclerView mFilterCategory;

    /**
     * mCurrentLevel is the level of the entry last looked up; mSelectedLevel and
     * mSelectedFilterPos form the committed selection that doShutterClickAction compares against.
     */
    private String mCurrentLevel = LEVEL_GLOBAL;
    private String mSelectedLevel = LEVEL_GLOBAL;
    private int mSelectedFilterPos = 0;

    private View mContainer;

    private CategoryAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Entry maps in display order; each holds image_res, text_res, effect_key and LEVEL_KEY.
     */
    private List<Map<String, Object>> mData;

    /**
     * Lets onCreate apply the initial selection from the arguments only once per instance, so a
     * reused instance keeps the user's later choice.
     */
    private boolean mIsFirstTimeOpen = true;

    private Activity mActivity;

    /**
     * Step codes for Change: ADDPOS moves one entry right, DESCPOS one entry left; any other value
     * keeps the position and re-applies the entry there.
     */
    static public final int ADDPOS = 11;
    static public final int DESCPOS = 10;

    /**
     * Steps the committed position and applies the entry there, without the shutter check that
     * taps get. The position is clamped to the list: with eight entries, ADDPOS at position 7
     * stays at 7 and DESCPOS at 0 stays at 0. Reporting goes through doChangedFilter, which
     * touches the adapter and the list view, so this needs the view to have been created.
     */
    public void Change(int pos) {
        if (mData == null) {
            mData = getFirstLevelEffectList();
        }

        switch (pos) {
            case DESCPOS:
                mSelectedFilterPos--;
                if (mSelectedFilterPos < 0)
                {
                    mSelectedFilterPos = 0;
                }
                break;
            case ADDPOS:
                mSelectedFilterPos++;
                if (mSelectedFilterPos > mData.size() - 1)
                {
                    mSelectedFilterPos = mData.size() - 1;
                }
                break;
        }
        // The clamp keeps the index in range because the list always holds at least the eight
        // built-in entries.
        Map<String, Object> item = mData.get(mSelectedFilterPos);
        String effectKey = (String) item.get(EFFECT_KEY);
        mCurrentLevel = (String) item.get(LEVEL_KEY);
        // Only the two level tags are handled; an entry with any other level is looked up but not
        // reported.
        if (mCurrentLevel.equals(LEVEL_GLOBAL)) {
            if (EFFECT_KEY_OHTER.equals(effectKey)) {
                mHandler.sendEmptyMessage(SHOW_FIRST_LEVEL);
            } else {
                if (mOnFilterChangedListener != null) {
                    doChangedFilter(mCurrentLevel, effectKey, mSelectedFilterPos);
                }
            }
        } else if (mCurrentLevel.equals(LEVEL_OTHER)) {
            if (mOnFilterChangedListener != null) {
                doChangedFilter(mCurrentLevel, effectKey, mSelectedFilterPos);
            }
        }
    }

    /**
     * Bound to the thread that creates the fragment; because initView posts rather than calls, the
     * adapter is set after onCreateView has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_FIRST_LEVEL: {
                    // Fades entries in, each child starting half an animation length after the
                    // previous one.
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), android.support.design.R.anim.abc_fade_in);
                    LayoutAnimationController controller = new LayoutAnimationController(anim);
                    controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                    controller.setDelay(0.5f);
                    mFilterCategory.setLayoutAnimation(controller);
                    if (mData == null) {
                        mData = getFirstLevelEffectList();
                    }
                    mAdapter = new CategoryAdapter(getActivity(), mData);
                    // Clicks go to this fragment, also when the system recreated it through its
                    // constructor rather than getInstance.
                    mAdapter.setOnItemClickedListener(PreviewFilterCategory2.this);
                    mFilterCategory.setAdapter(mAdapter);
                }
                break;
            }
            // Runs for every message, re-highlighting the committed position on the adapter.
            mAdapter.setSelectedPos(mSelectedFilterPos);
        }
    };


    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public PreviewFilterCategory2() {

    }

    /**
     * Creates the shared instance on first use, and on every call replaces its arguments with the
     * given level and effect key; the selection is only derived from them in the first onCreate.
     */
    public static PreviewFilterCategory2 getInstance(String initCategory, String initType) {
        if (instance == null) {
            instance = new PreviewFilterCategory2();
        }
        Bundle args = new Bundle();
        args.putString(INIT_SELECTED_CATEGORY, initCategory);
        args.putString(INIT_SELECTED_TYPE, initType);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Horizontal layout manager, created once per onCreate and attached to the list in
        // initView.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Built here so the entries reflect otherList as it stands at this point.
        mData = getFirstLevelEffectList();
        if (mIsFirstTimeOpen && getArguments() != null) {
            mIsFirstTimeOpen = false;
            initSelectedFilterPos(getArguments().getString(INIT_SELECTED_CATEGORY), getArguments().getString(INIT_SELECTED_TYPE));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        try {
            // Caches the activity as the listener; an activity that does not implement it fails
            // attach with a descriptive ClassCastException.
            mOnFilterChangedListener = (OnPreviewFilterChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPreviewFilterChangedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = inflater.inflate(R.layout.preview_filter, container, false);
        initView();
        return mContainer;
    }

    private void initView() {
        mFilterCategory = mContainer.findViewById(R.id.filter_category);
        mFilterCategory.setLayoutManager(mLayoutManager);
        // Posted rather than handled directly, so the adapter is built from the message queue.
        mHandler.sendEmptyMessage(SHOW_FIRST_LEVEL);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /*
    * @params currentLevel -LEVEL_GLOBAL represent level one, LEVEL_OTHER represent level sec
    * @see OnPreviewFilterChangedListener
    * */
    private boolean doShutterClickAction(String currentLevel, int pos) {
        // True only when the tapped entry matches the committed level and position and a listener
        // exists; the caller then stops, so a second tap on the selected filter triggers the
        // shutter instead of re-applying the filter.
        boolean ret = false;
        if (mSelectedLevel.equals(currentLevel) &&
                mSelectedFilterPos == pos &&
                mOnFilterChangedListener != null) {
            mOnFilterChangedListener.onShutterButtonClick();
            ret = true;
        }
        return ret;
    }


    /*
     * @params currentLevel -LEVEL_GLOBAL represent level one, LEVEL_OTHER represent level sec
     * @see OnPreviewFilterChangedListener
     * */
    private void doChangedFilter(String currentLevel, String type, int pos) {
        // Reports first, then commits level and position, moves the highlight and scrolls the
        // strip so the entry is visible. Needs mAdapter and mFilterCategory, which exist only
        // after initView and the first handler message.
        if (mOnFilterChangedListener != null) {
            mOnFilterChangedListener.onFilterChanged(currentLevel, type);
            mSelectedLevel = currentLevel;
            mSelectedFilterPos = pos;
            mAdapter.setSelectedPos(mSelectedFilterPos);
            mFilterCategory.scrollToPosition(pos);
        }
    }

    @Override
    public void onRecyleViewItemClicked(View v, int position) {
        // Touch feedback only when hosted by CameraActivity.
        if (mActivity instanceof CameraActivity) {
            ((CameraActivity)mActivity).startTouchAnimation(v);
        }
        // Reads from the adapter rather than mData, so the position matches what is displayed.
        Map<String, Object> item = mAdapter.getItem(position);
        String effectKey = (String) item.get(EFFECT_KEY);
        mCurrentLevel = (String) item.get(LEVEL_KEY);
        // The level is stored before the shutter check, so mCurrentLevel changes even when the tap
        // ends as a shutter action.
        if (doShutterClickAction(mCurrentLevel, position)) {
            return;
        }
        if (mCurrentLevel.equals(LEVEL_GLOBAL)) {
            if (EFFECT_KEY_OHTER.equals(effectKey)) {
                mHandler.sendEmptyMessage(SHOW_FIRST_LEVEL);
            } else {
                if (mOnFilterChangedListener != null) {
                    doChangedFilter(mCurrentLevel, effectKey, position);
                }
            }
        } else if (mCurrentLevel.equals(LEVEL_OTHER)) {
            if (mOnFilterChangedListener != null) {
                doChangedFilter(mCurrentLevel, effectKey, position);
            }
        }
    }

    private ArrayList<String> otherList = new ArrayList();

    /**
     * Keeps device effect names other than none, mono and negative, in the given order; null
     * leaves the list empty. Changes reach the strip only when the entry list is next rebuilt, in
     * onCreate or initSelectedFilterPos.
     */
    public void setCameraColorEffectList(List<String> eList) {
        otherList.clear();
        if (eList == null) {
            return;
        }
        for (String e : eList) {
            if (!e.equals("none")
                    && !e.equals("mono")
                    && !e.equals("negative")) {
                otherList.add(e);
            }
        }
    }

    /**
     * Builds one entry per stored name, keyed by the entry map itself and without LEVEL_KEY. Names
     * without a known icon get only effect_key; emboss is matched separately and sets both
     * resources. HashMap keys compare by content, so a duplicated name collapses into one ArrayMap
     * entry.
     */
    public ArrayMap<Map<String, Object>, String> getOtherEffectList() {
        ArrayMap<Map<String, Object>, String> otherEffectList = new ArrayMap();
        for (String e : otherList) {
            Map effect = new HashMap(3);
            if ("aqua".equals(e)) {

                effect.put("image_res", Integer.valueOf(R.drawable.icon_aqua));
                effect.put("text_res", Integer.valueOf(R.string.filter_auqa));
            } else if ("posterize".equals(e)) {
                effect.put("image_res", Integer.valueOf(R.drawable.other_posterize));
                effect.put("text_res", Integer.valueOf(R.string.filter_posterize));
            } else if ("sepia".equals(e)) {
                effect.put("image_res", Integer.valueOf(R.drawable.icon_sepia));
                effect.put("text_res", Integer.valueOf(R.string.filter_sepia));
            } else if ("solarize".equals(e)) {
                effect.put("image_res", Integer.valueOf(R.drawable.icon_solarize));
                effect.put("text_res", Integer.valueOf(R.string.filter_solarize));
            } else if ("whiteboard".equals(e)) {
                effect.put("image_res", Integer.valueOf(R.drawable.icon_whiteboard));
                effect.put("text_res", Integer.valueOf(R.string.filter_whiteboard));
            } else if ("blackboard".equals(e)) {
                effect.put("image_res", Integer.valueOf(R.drawable.icon_blackboard));
                effect.put("text_res", Integer.valueOf(R.string.filter_blackboard));
            }

            if ("emboss".equals(e)) {
                effect.put("image_res", Integer.valueOf(R.drawable.icon_emboss));
                effect.put("text_res", Integer.valueOf(R.string.filter_emboss));
            }
            effect.put("effect_key", e);
            otherEffectList.put(effect, e);
        }
        return otherEffectList;
    }

    /**
     * Order is fixed: the none entry, aqua and sepia if supported, seven built-in effects, then
     * solarize, posterize, whiteboard, blackboard and emboss if supported. With otherList holding
     * sepia and emboss the list has ten entries, sepia at 1, pencil at 2 and emboss at 9, so
     * positions depend on the device list.
     */
    public ArrayList<Map<String, Object>> getFirstLevelEffectList() {
        ArrayList firstLevelList = new ArrayList();

        Map effect = new HashMap(3);
        effect.put("image_res", Integer.valueOf(R.drawable.icon_none));
        effect.put("text_res", Integer.valueOf(R.string.filter_none));
        effect.put("effect_key", "effect_none");
        effect.put(LEVEL_KEY, LEVEL_GLOBAL);
        firstLevelList.add(effect);
        // Device-dependent entries are tagged LEVEL_OTHER so onFilterChanged can tell them from
        // built-in ones.
        if (otherList.contains("aqua")) {
            effect = new HashMap(3);
            effect.put("image_res", Integer.valueOf(R.drawable.icon_aqua));
            effect.put("text_res", Integer.valueOf(R.string.filter_auqa));
            effect.put("effect_key", "aqua");
            effect.put(LEVEL_KEY, LEVEL_OTHER);
            firstLevelList.add(effect);
        }
        if (otherList.contains("sepia")) {
            effect = new HashMap(3);
            effect.put("image_res", Integer.valueOf(R.drawable.icon_sepia));
            effect.put("text_res", Integer.valueOf(R.string.filter_sepia));
            effect.put("effect_key", "sepia");
            effect.put(LEVEL_KEY, LEVEL_OTHER);
            firstLevelList.add(effect);
        }
        effect = new HashMap(3);
        effect.put("image_res", Integer.valueOf(R.drawable.icon_pencil));
        effect.put("text_res", Integer.valueOf(R.string.filter_pencil));
        effect.put("effect_key", "effect_pencil_sketch");
        effect.put(LEVEL_KEY, LEVEL_GLOBAL);
        firstLevelList.add(effect);

        effect = new HashMap(3);
        effect.put("image_res", Integer.valueOf(R.drawable.icon_pen));
        effect.put("text_res", Integer.valueOf(R.string.filter_pen));
        effect.put("effect_key", "effect_pen_sketch");
        effect.put(LEVEL_KEY, LEVEL_GLOBAL);
        firstLevelList.add(effect);

        effect = new HashMap(3);
        effect.put("image_res", Integer.valueOf(R.drawable.icon_gray));
        effect.put("text_res", Integer.valueOf(R.string.filter_gray));
        effect.put("effect_key", "effect_gray");
        effect.put(LEVEL_KEY, LEVEL_GLOBAL);
        firstLevelList.add(effect);

        effect = new HashMap(3);
        effect.put("image_res", Integer.valueOf(R.drawable.icon_relief));
        effect.put("text_res", Integer.valueOf(R.string.filter_relief));
        effect.put("effect_key", "effect_relief");
        effect.put(LEVEL_KEY, LEVEL_GLOBAL);
        firstLevelList.add(effect);

        effect = new HashMap(3);
        effect.put("image_res", Integer.valueOf(R.drawable.icon_negative));
        effect.put("text_res", Integer.valueOf(R.string.filter_negative));
        effect.put("effect_key", "effect_negative");
        effect.put(LEVEL_KEY, LEVEL_GLOBAL);
        firstLevelList.add(effect);

        effect = new HashMap(3);
        effect.put("image_res", Integer.valueOf(R.drawable.icon_mosaic));
        effect.put("text_res", Integer.valueOf(R.string.filter_masaic));
        effect.put("effect_key", "effect_pixelize");
        effect.put(LEVEL_KEY, LEVEL_GLOBAL);
        firstLevelList.add(effect);

        effect = new HashMap(3);
        effect.put("image_res", Integer.valueOf(R.drawable.icon_stroke));
        effect.put("text_res", Integer.valueOf(R.string.filter_stroke));
        effect.put("effect_key", "effect_posterize");
        effect.put(LEVEL_KEY, LEVEL_GLOBAL);
        firstLevelList.add(effect);

        if (otherList.contains("solarize")) {
            effect = new HashMap(3);
            effect.put("image_res", Integer.valueOf(R.drawable.icon_solarize));
            effect.put("text_res", Integer.valueOf(R.string.filter_solarize));
            effect.put("effect_key", "solarize");
            effect.put(LEVEL_KEY, LEVEL_OTHER);
            firstLevelList.add(effect);
        }
        if (otherList.contains("posterize")) {
            effect = new HashMap(3);
            effect.put("image_res", Integer.valueOf(R.drawable.other_posterize));
            effect.put("text_res", Integer.valueOf(R.string.filter_posterize));
            effect.put("effect_key", "posterize");
            effect.put(LEVEL_KEY, LEVEL_OTHER);
            firstLevelList.add(effect);
        }
        if (otherList.contains("whiteboard")) {
            effect = new HashMap(3);
            effect.put("image_res", Integer.valueOf(R.drawable.icon_whiteboard));
            effect.put("text_res", Integer.valueOf(R.string.filter_whiteboard));
            effect.put("effect_key", "whiteboard");
            effect.put(LEVEL_KEY, LEVEL_OTHER);
            firstLevelList.add(effect);
        }

        if (otherList.contains("blackboard")) {
            effect = new HashMap(3);
            effect.put("image_res", Integer.valueOf(R.drawable.icon_blackboard));
            effect.put("text_res", Integer.valueOf(R.string.filter_blackboard));
            effect.put("effect_key", "blackboard");
            effect.put(LEVEL_KEY, LEVEL_OTHER);
            firstLevelList.add(effect);
        }

        if (otherList.contains("emboss")) {
            effect = new HashMap(3);
            // Autoboxing gives the same Integer values as the explicit valueOf calls above.
            effect.put("image_res", R.drawable.icon_emboss);
            effect.put("text_res", R.string.filter_emboss);
            effect.put("effect_key", "emboss");
            effect.put(LEVEL_KEY, LEVEL_OTHER);
            firstLevelList.add(effect);
        }

        return firstLevelList;
    }

    /**
     * Takes the level from the argument as given, then finds the position of the entry whose
     * effect key equals selectedType. Keys are unique in the list, so at most one index matches;
     * if none does, the position stays where it was, 0 on a fresh instance.
     */
    private void initSelectedFilterPos(String selectedLevel, String selectedType) {
        mSelectedLevel = selectedLevel;
        mData = getFirstLevelEffectList();
        for (int i = 0; i < mData.size(); i++) {
            Map<String, Object> item = mData.get(i);
            String type = (String) item.get(EFFECT_KEY);
            if (selectedType.equals(type)) {
                mSelectedFilterPos = i;
            }
        }
    }
}
