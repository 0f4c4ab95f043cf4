/*
 * Screen that lists countries with flags, lets the user narrow them by typed prefix or jump
 * through an alphabet side index, and finishes with the tapped country's code as its result.
 * onCreate builds the list either from the full CountryData tables or from name and code arrays
 * passed in the intent, and looks up the flags for those by code. Touch and scroll handlers on the
 * side index write the static touchX/touchY, and updateSideIndexSelection turns touchY into a
 * section and scrolls the list there. Typing replaces the adapter with a filtered one and hides
 * the side index.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CountrySelectionActivity extends Activity {
    /**
     * Last touch position on the side index, in its own coordinates; set by the touch listener and
     * moved by the scroll gesture.
     */
    private static float touchX;
    private static float touchY;
    private String[] countryCodes;
    private ListView countryList;
    private String[] countryNames;
    private GestureDetector gestureDetector;
    private int[] mFlags;
    private EditText searchEdit;
    /**
     * Reset to true in each onCreate so that the first pre-draw, after the side index has been
     * laid out, loads its letters once.
     */
    public static boolean sidebarPending = true;
    private CustomLinearLayout sideIndex = null;
    private RelativeLayout mainWindow = null;
    /**
     * Sections built from the full CountryData name list; each entry holds a label at index 0 and
     * a list position at index 1, as read in updateSideIndexSelection.
     */
    private ArrayList<Object[]> sectionIndex = null;
    private TextView scrollText = null;

    @Override // android.app.Activity
    protected final void onCreate(Bundle bundle) {
        CountryAdapter countryAdapter;
        super.onCreate(bundle);
        sidebarPending = true;
        // Feature id 1 is Window.FEATURE_NO_TITLE, which has to be requested before
        // setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_country_selection);
        this.mainWindow = (RelativeLayout) findViewById(R.id.main_window);
        this.sideIndex = (CustomLinearLayout) findViewById(R.id.side_index);
        this.scrollText = (TextView) findViewById(R.id.scroll_text);
        this.searchEdit = (EditText) findViewById(R.id.country_search_edittext);
        this.countryList = (ListView) findViewById(R.id.country_list);
        this.countryNames = getIntent().getStringArrayExtra("country_names");
        this.countryCodes = getIntent().getStringArrayExtra("country_codes");
        String[] strArr = this.countryNames;
        String[] strArr2 = CountryData.countryCodes;
        int[] iArr = CountryData.flagIds;
        String[] strArr3 = CountryData.countryNames;
        // With no names in the intent, the adapter shows the whole CountryData table and uses its
        // arrays directly.
        if (strArr == null || strArr.length == 0) {
            countryAdapter = new CountryAdapter(strArr3, iArr, strArr2);
        } else {
            // Otherwise one flag is resolved for each passed name by finding the code at the same
            // index among the first 239 CountryData codes, so the code array must be at least as
            // long as the names array.
            this.mFlags = new int[strArr.length];
            int i = 0;
            while (true) {
                String[] strArr4 = this.countryNames;
                if (i >= strArr4.length) {
                    break;
                }
                int[] iArr2 = this.mFlags;
                String str = this.countryCodes[i];
                int i2 = 0;
                while (true) {
                    if (i2 >= 239) {
                        break;
                    } else if (str.equals(strArr2[i2])) {
                        break;
                    } else {
                        i2++;
                    }
                }
                // no flag when the code was not found
                iArr2[i] = (i2 <= 0 || i2 >= 239) ? 0 : iArr[i2];
                i++;
            }
            countryAdapter = new CountryAdapter(this.countryNames, this.mFlags, this.countryCodes);
        }
        this.countryList.setAdapter(countryAdapter);
        this.sectionIndex = CustomLinearLayout.buildIndexFromList(new ArrayList(Arrays.asList(strArr3)));
        // Pre-draw fires on every frame, but the static flag limits loading the side index and
        // hiding the scroll letter to the first frame after onCreate.
        this.mainWindow.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override // android.view.ViewTreeObserver.OnPreDrawListener
            public final boolean onPreDraw() {
                if (CountrySelectionActivity.sidebarPending) {
                    CountrySelectionActivity.sidebarPending = false;
                    CustomLinearLayout customLinearLayout = CountrySelectionActivity.this.sideIndex;
                    customLinearLayout.loadSideIndex(CustomLinearLayout.buildIndexFromList(new ArrayList(Arrays.asList(CountryData.countryNames))));
                    CountrySelectionActivity.this.scrollText.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        this.gestureDetector = new GestureDetector(this, new CountryGestureListener());
        this.sideIndex.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                CountrySelectionActivity.touchX = motionEvent.getX();
                CountrySelectionActivity.touchY = motionEvent.getY();
                if (motionEvent.getAction() != 0) {
                    motionEvent.getAction();
                }
                // Every touch event, including down and move, reselects the section under the
                // finger; on ACTION_UP (1) the floating letter is hidden.
                CountrySelectionActivity.this.updateSideIndexSelection();
                if (motionEvent.getAction() == 1) {
                    CountrySelectionActivity.this.scrollText.setVisibility(View.INVISIBLE);
                }
                // The event also goes to the gesture detector, so drags reach
                // CountryGestureListener.onScroll.
                return CountrySelectionActivity.this.gestureDetector.onTouchEvent(motionEvent);
            }
        });
        this.countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public final void onItemClick(AdapterView<?> adapterView, View view, int i3, long j) {
                Intent intent = new Intent();
                // getItem returns the code, not the name, so the "CountryCode" extra carries the
                // country code; -1 is RESULT_OK.
                intent.putExtra("CountryCode", (String) CountrySelectionActivity.this.countryList.getAdapter().getItem(i3));
                CountrySelectionActivity.this.setResult(-1, intent);
                CountrySelectionActivity.this.finish();
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public final void afterTextChanged(Editable editable) {
            }

            @Override // android.text.TextWatcher
            public final void beforeTextChanged(CharSequence charSequence, int i3, int i4, int i5) {
            }

            @Override // android.text.TextWatcher
            public final void onTextChanged(CharSequence charSequence, int i3, int i4, int i5) {
                // The query is reread from the field rather than taken from charSequence; a
                // non-empty query hides the side index, whose positions index the unfiltered list.
                int length = CountrySelectionActivity.this.searchEdit.getText().length();
                if (length > 0) {
                    CountrySelectionActivity.this.sideIndex.setVisibility(View.GONE);
                } else if (length == 0) {
                    CountrySelectionActivity.this.sideIndex.setVisibility(View.VISIBLE);
                }
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList();
                arrayList.clear();
                arrayList2.clear();
                arrayList3.clear();
                // Case-insensitive prefix match over the first 239 CountryData entries, which is
                // always the full table even when the intent supplied its own list; for example
                // "ca" keeps every name starting with "Ca" along with the flag and code at the
                // same index. An empty query matches every name and restores the full list.
                for (int i6 = 0; i6 < 239; i6++) {
                    String[] strArr5 = CountryData.countryNames;
                    if (length <= strArr5[i6].length() && CountrySelectionActivity.this.searchEdit.getText().toString().equalsIgnoreCase((String) strArr5[i6].subSequence(0, length))) {
                        arrayList.add(strArr5[i6]);
                        arrayList2.add(Integer.valueOf(CountryData.flagIds[i6]));
                        arrayList3.add(CountryData.countryCodes[i6]);
                    }
                }
                CountrySelectionActivity countrySelectionActivity = CountrySelectionActivity.this;
                countrySelectionActivity.countryList.setAdapter(countrySelectionActivity.new CountryAdapter(arrayList, arrayList2, arrayList3));
            }
        });
    }

    /**
     * Maps touchY to a section by dividing the side index height evenly: with height 600 and 20
     * sections each band is 30 px, so touchY 95 gives section 3. Results out of range are clamped
     * to the first or last section, then the section label is shown in scrollText and the list
     * jumps to the section's stored position, with negative positions turned into 0.
     */
    public final void updateSideIndexSelection() {
        // With no sections there is nothing to select, and the band size below would divide by
        // zero.
        if (this.sectionIndex.size() <= 0) {
            return;
        }
        double height = this.sideIndex.getHeight();
        double size = this.sectionIndex.size();
        Double.isNaN(height);
        Double.isNaN(size);
        double d = height / size;
        double d2 = touchY;
        Double.isNaN(d2);
        int i = (int) (d2 / d);
        if (i >= this.sectionIndex.size()) {
            i = this.sectionIndex.size() - 1;
            StringBuilder sb = new StringBuilder();
            sb.append(i);
            Log.d("itemPosition converted", sb.toString());
        }
        if (i < 0) {
            Log.d("itemPosition converted", "0");
            i = 0;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(i);
        Log.d("Index Item Position", sb2.toString());
        Object[] objArr = this.sectionIndex.get(i);
        String obj = (String) objArr[0];
        this.scrollText.setVisibility(View.VISIBLE);
        this.scrollText.setText(obj);
        int intValue = Integer.valueOf(objArr[1].toString()).intValue();
        this.countryList.setSelection(intValue >= 0 ? intValue : 0);
    }

    /**
     * Adapter over three parallel arrays (name, flag drawable id, code) indexed by list position;
     * getCount uses the name array, so the other two must be at least as long.
     */
    private final class CountryAdapter extends BaseAdapter {
        private String[] code;
        private int[] flag;
        private String[] name;

        /**
         * Copies the filtered lists into arrays; the loop runs over the size of the name list, so
         * the flag and code lists need the same size.
         */
        public CountryAdapter(ArrayList<String> arrayList, ArrayList<Integer> arrayList2, ArrayList<String> arrayList3) {
            this.name = new String[arrayList.size()];
            this.flag = new int[arrayList2.size()];
            this.code = new String[arrayList3.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                this.name[i] = arrayList.get(i);
                this.flag[i] = arrayList2.get(i).intValue();
                this.code[i] = arrayList3.get(i);
            }
        }

        /**
         * Keeps references to the given arrays without copying them.
         */
        public CountryAdapter(String[] strArr, int[] iArr, String[] strArr2) {
            this.name = strArr;
            this.flag = iArr;
            this.code = strArr2;
        }

        @Override // android.widget.Adapter
        public final int getCount() {
            return this.name.length;
        }

        @Override // android.widget.Adapter
        public final Object getItem(int i) {
            return this.code[i];
        }

        @Override // android.widget.Adapter
        public final long getItemId(int i) {
            return i;
        }

        @Override // android.widget.Adapter
        public final View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new row is inflated only when no convertView is given, and its
            // child views are cached in a ViewHolder tag so later binds skip findViewById.
            if (view == null) {
                view = CountrySelectionActivity.this.getLayoutInflater().inflate(R.layout.country_list_row_layout, (ViewGroup) null);
                ViewHolder viewHolder = new ViewHolder(0);
                viewHolder.nameView = (TextView) view.findViewById(R.id.country_name_textview);
                viewHolder.flagView = (ImageView) view.findViewById(R.id.country_flag_imageview);
                view.setTag(viewHolder);
            }
            ViewHolder viewHolder2 = (ViewHolder) view.getTag();
            viewHolder2.nameView.setText(this.name[i]);
            // A flag id of 0, used for codes not found, leaves the image view empty.
            viewHolder2.flagView.setImageResource(this.flag[i]);
            return view;
        }
    }

    private static final class ViewHolder {
        public ImageView flagView;
        public TextView nameView;

        private ViewHolder() {
        }

        /**
         * The int argument is ignored; this only calls the private constructor.
         */
        ViewHolder(int i) {
            this();
        }
    }

    /**
     * Handles drags on the side index: onDown returns true so the detector keeps reporting the
     * gesture, and onScroll moves the stored touch point by the scroll distance.
     */
    private final class CountryGestureListener extends GestureDetector.SimpleOnGestureListener {
        CountryGestureListener() {
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public final boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
            // Scroll distances are the previous position minus the current one, so subtracting
            // them moves touchX/touchY with the finger; the section is updated only while both
            // stay non-negative.
            CountrySelectionActivity.touchX -= f;
            CountrySelectionActivity.touchY -= f2;
            if (CountrySelectionActivity.touchX >= 0.0f && CountrySelectionActivity.touchY >= 0.0f) {
                CountrySelectionActivity.this.updateSideIndexSelection();
            }
            // Hides the floating letter if either event of the pair is ACTION_UP (1).
            if (motionEvent.getAction() == 1 || motionEvent2.getAction() == 1) {
                CountrySelectionActivity.this.scrollText.setVisibility(View.INVISIBLE);
            }
            return super.onScroll(motionEvent, motionEvent2, f, f2);
        }
    }
}
