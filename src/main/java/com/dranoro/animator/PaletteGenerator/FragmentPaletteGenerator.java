/*
 * Lets the user build or edit a colour palette: a MultiColorPicker generates colour sets by
 * harmony mode, they appear in a horizontal strip, and tapping one adds it to the palette grid
 * held by PalettePreviewAdapter. With an id the palette is loaded through the view model's
 * LiveData; without one an empty palette starts, its colours kept across recreation in saved
 * state. Tapped palette colours are replaced via ColorPickerDialog. Save works only once the
 * adapter reports the palette valid: new palettes are named through RenameDialog and inserted,
 * existing ones updated, then the activity finishes.
 */
package com.dranoro.animator.PaletteGenerator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoro.animator.R;
import com.dranoro.animator.components.MultiColorPicker;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.dialogs.RenameDialog;
import com.dranoro.animator.painting.ColorPickerDialog;
import com.dranoro.animator.painting.PaletteAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentPaletteGenerator extends Fragment {

    private static final String TAG = "FragmentPaletteGener";
    /**
     * Sentinel id meaning no palette was passed in, so a fresh empty palette is created instead of
     * loading one.
     */
    public static final long NEW_PALETTE = -1;
    /**
     * Request codes let onActivityResult tell a rename result from a colour-picker result; both
     * dialogs deliver results to this fragment as target.
     */
    private static final int RENAME = 221;
    private static final int REQUEST_COLOR = 225;
    /**
     * Target on-screen width of one palette cell, converted to pixels in spanCount to decide how
     * many columns fit.
     */
    private static final int itemSizeDP = 65;
    private static final String EXTRA_PALETTE_ID = "EXTRA_PALETTE_ID";
    private static final String STATE_COLORS = "STATE_COLORS";
    /**
     * The palette colour the user tapped, kept until the picker returns so replaceColor knows
     * which entry to swap.
     */
    private int mSelectedColor;
    private RecyclerView paletteView;
    private PalettePreviewAdapter paletteAdapter;
    private Spinner mode;
    private SeekBar value;
    private FloatingActionButton save;
    private ImageButton delete, sort;
    private MultiColorPicker multiColorPicker;
    private PaletteGeneratorViewModel paletteViewModel;
    private Context mContext;
    private Palette mPalette;
    private RecyclerView colors;
    private SelectedColorAdapter selectedColorAdapter;
    private long paletteID;
    /**
     * Mirrors the adapter's last validity report; the save button does nothing while this is
     * false.
     */
    private boolean canSave = false;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * The id is read back in onCreate, and NEW_PALETTE is used when the extra is missing.
     */
    public static Intent newIntent(Context packageContext, Long paletteID) {
        Intent intent = new Intent(packageContext, ActivityPaletteGenerator.class);
        intent.putExtra(EXTRA_PALETTE_ID, paletteID);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = requireContext();
        paletteID = requireActivity().getIntent().getLongExtra(EXTRA_PALETTE_ID, NEW_PALETTE);
        // Scoped to the activity, so the fragment gets the same view model instance as long as its
        // activity lives.
        paletteViewModel = new ViewModelProvider(requireActivity(),
                new PaletteGeneratorViewModelFactory(requireActivity().getApplication()))
                .get(PaletteGeneratorViewModel.class);
        Log.d(TAG, "onCreate().paletteID:" + paletteID);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.palette_generator, container, false);
        initView(v);

        paletteAdapter = new PalettePreviewAdapter(requireContext());
        paletteView.setAdapter(paletteAdapter);
        // Columns depend on screen width, so narrow and wide displays both fill rows of roughly
        // 65dp cells.
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), spanCount(), GridLayoutManager.VERTICAL, false);
        paletteView.setLayoutManager(layoutManager);

        if (paletteID == NEW_PALETTE) {
            mPalette = getNewPalette();
            // The colours chosen before the screen was recreated, for example on a rotation.
            if (savedInstanceState != null) mPalette.setColors(savedInstanceState.getIntArray(STATE_COLORS));
            paletteAdapter.setPalette(mPalette);
        } else {
            // Each emission replaces mPalette and refreshes the grid, so repository changes show
            // up while the view exists.
            paletteViewModel.getPalette(paletteID).observe(getViewLifecycleOwner(), new Observer<Palette>() {
                @Override
                public void onChanged(Palette palette) {
                    mPalette = palette;
                    paletteAdapter.setPalette(mPalette);
                }
            });
        }

        // The save button's tint and icon colour switch between an enabled and a dimmed look to
        // match the validity report.
        paletteAdapter.setOnPaletteValid(new PalettePreviewAdapter.onPaletteValid() {
            @Override
            public void isValid(boolean status) {
                canSave = status;
                if (canSave) {
                    save.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.lightblack_surface, null)));
                    save.setColorFilter(ResourcesCompat.getColor(mContext.getResources(), R.color.white, null));
                } else {
                    save.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.black_surface, null)));
                    save.setColorFilter(ResourcesCompat.getColor(mContext.getResources(), R.color.lightblack_surface, null));
                }
            }
        });

        // Remembers the tapped colour, then opens the picker preset to it; the chosen colour comes
        // back in onActivityResult under REQUEST_COLOR.
        paletteAdapter.setColorSelected(new PalettePreviewAdapter.onColorSelected() {
            @Override
            public void select(int color) {
                mSelectedColor = color;
                ColorPickerDialog dialog = ColorPickerDialog.newInstance(color);
                dialog.setTargetFragment(FragmentPaletteGenerator.this, REQUEST_COLOR);
                dialog.show(getFragmentManager(), "color_picker_dialog");
            }
        });

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.generator_spinner,
                R.layout.spinner_item);
        mode.setAdapter(adapter);
        mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                switch (position) {
                    case 0:
                        Log.d(TAG, "mode.onItemSelected(" + position + ") Analogous");
                        multiColorPicker.setMode(MultiColorPicker.COLOR_GENERATOR);
                        multiColorPicker.setModeGenerator(MultiColorPicker.ANALOGOUS);
                        bundle.putString("MODE", "ANALOGOUS");
                        mFirebaseAnalytics.logEvent("GENERATOR", bundle);
                        break;
                    case 1:
                        Log.d(TAG, "mode.onItemSelected(" + position + ") Complimentary");
                        multiColorPicker.setMode(MultiColorPicker.COLOR_GENERATOR);
                        multiColorPicker.setModeGenerator(MultiColorPicker.COMPLIMENTARY);
                        bundle.putString("MODE", "COMPLIMENTARY");
                        mFirebaseAnalytics.logEvent("GENERATOR", bundle);
                        break;
                    case 2:
                        Log.d(TAG, "mode.onItemSelected(" + position + ") Triad");
                        multiColorPicker.setMode(MultiColorPicker.COLOR_GENERATOR);
                        multiColorPicker.setModeGenerator(MultiColorPicker.TRIAD);
                        bundle.putString("MODE", "TRIAD");
                        mFirebaseAnalytics.logEvent("GENERATOR", bundle);
                        break;
                    case 3:
                        Log.d(TAG, "mode.onItemSelected(" + position + ") Square");
                        multiColorPicker.setMode(MultiColorPicker.COLOR_GENERATOR);
                        multiColorPicker.setModeGenerator(MultiColorPicker.SQUARE);
                        bundle.putString("MODE", "SQUARE");
                        mFirebaseAnalytics.logEvent("GENERATOR", bundle);
                        break;
                    case 4:
                        Log.d(TAG, "mode.onItemSelected(" + position + ") Monochromatic");
                        multiColorPicker.setMode(MultiColorPicker.COLOR_GENERATOR);
                        multiColorPicker.setModeGenerator(MultiColorPicker.MONOCHROMATIC);
                        bundle.putString("MODE", "MONOCHROMATIC");
                        mFirebaseAnalytics.logEvent("GENERATOR", bundle);
                        break;
                    case 5:
                        Log.d(TAG, "mode.onItemSelected(" + position + ") Free");
                        multiColorPicker.setMode(MultiColorPicker.COLOR_GENERATOR);
                        multiColorPicker.setModeGenerator(MultiColorPicker.FREE);
                        bundle.putString("MODE", "FREE");
                        mFirebaseAnalytics.logEvent("GENERATOR", bundle);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "mode.onNothingSelected");
            }
        });

        // Each new colour set fills the strip and moves the brightness bar to match the first
        // colour. Progress is inverted: a value of 0.75 in HSV gives 100 - 75 = 25.
        multiColorPicker.setListenerColor(new MultiColorPicker.ListenerColor() {
            @Override
            public void colors(int[] colors) {
                selectedColorAdapter.setPalette(colors);
                float[] hsv = new float[3];
                Color.colorToHSV(colors[0], hsv);
                value.setProgress(100 - (int) (hsv[2] * 100));
                Log.d(TAG, "multiColorPicker return " + colors.length + " colors");
            }
        });

        GridLayoutManager colorsLayoutManager = new GridLayoutManager(requireActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        colors.setLayoutManager(colorsLayoutManager);
        selectedColorAdapter = new SelectedColorAdapter(requireContext());
        colors.setAdapter(selectedColorAdapter);
        // A colour already in the palette is ignored, so the palette never holds duplicates added
        // from the strip.
        selectedColorAdapter.setColorSelected(new PaletteAdapter.onColorSelected() {
            @Override
            public void select(int color) {
                if (!paletteAdapter.isPalletContainsColor(color)) {
                    paletteAdapter.addColors(color);
                    paletteView.scrollToPosition(0);
                }
            }
        });

        value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the picker; the setProgress call in the colour listener
                // also fires this callback, and without this check it would feed the brightness
                // back into the picker.
                if (fromUser) {
                    multiColorPicker.setBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Reorders the palette grid in the adapter and logs the action.
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paletteAdapter.sortPalette();
                Bundle bundle = new Bundle();
                bundle.putString("ACTION", "SORT");
                mFirebaseAnalytics.logEvent("GENERATOR", bundle);
            }
        });

        // Toggles the adapter's remove mode and highlights the button background while it is on.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paletteAdapter.setRemoveMode(!paletteAdapter.getRemoveMode());
                if (paletteAdapter.getRemoveMode()) {
                    delete.setColorFilter(ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));
                    delete.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.white, null)));
                } else {
                    delete.setColorFilter(ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));
                    delete.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.lightblack_surface, null)));
                }
            }
        });

        // Starting tint before any validity report arrives.
        save.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.lightblack_surface, null)));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New palettes need a name first, so the rename dialog opens and insertion happens
                // when its result returns; existing palettes are written at once and the screen
                // closes.
                if (canSave) {
                    if (paletteID == NEW_PALETTE) {
                        RenameDialog dialog = RenameDialog.newInstance("", 0);
                        dialog.setTargetFragment(FragmentPaletteGenerator.this, RENAME);
                        dialog.show(getFragmentManager(), "rename_dialog");
                    } else {
                        paletteViewModel.updatePalette(paletteAdapter.getPalette());
                        exit();
                    }
                }
            }
        });

        return v;
    }

    /**
     * Only new palettes store their colours here; an existing palette is fetched again from the
     * repository by the observer after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (paletteID == NEW_PALETTE) outState.putIntArray(STATE_COLORS, paletteAdapter.getPalette().getColors());
    }

    private void exit() {
        requireActivity().finish();
    }

    /**
     * Results that were cancelled or carry no data are ignored for both request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == RENAME) {
            String name = data.getStringExtra("extra_new_name");
            // Takes the adapter's current palette so the name is applied to what the user actually
            // built.
            mPalette = paletteAdapter.getPalette();
            // An empty name gets a generated one made from the colour count plus the current
            // day/month and hour:minute in the default locale.
            if (name.length() == 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("\uD83D\uDCC5 dd/MM | \u231A HH:mm", Locale.getDefault());
                String formattedDate = dateFormat.format(new Date());
                String generatedName = "\uD83D\uDD25" + mPalette.getColors().length + "|" + formattedDate;
                mPalette.setName(generatedName);
            } else {
                mPalette.setName(name);
            }
            paletteViewModel.insertPalette(mPalette);
            Bundle bundle = new Bundle();
            // The analytics event records the name as typed, which may be empty, and the palette
            // size.
            bundle.putString("CREATE_NAME", name);
            bundle.putInt("CREATE_SIZE", mPalette.getColors().length);
            mFirebaseAnalytics.logEvent("GENERATOR", bundle);
            exit();

        } else if (requestCode == REQUEST_COLOR) {
            // Swaps the remembered colour for the picked one inside the adapter.
            int color = ColorPickerDialog.getResult(data);
            paletteAdapter.replaceColor(mSelectedColor, color);
        }
    }

    /**
     * A fresh palette dated now, with no colours, marked mutable and with reset off; it only
     * reaches storage through the rename-then-insert path.
     */
    private Palette getNewPalette() {
        Palette palette = new Palette();
        palette.setDate(Calendar.getInstance().getTime());
        palette.setColors(new int[0]);
        palette.setMutable(true);
        palette.setReset(false);
        return palette;
    }


    /**
     * Divides the display width by the cell size in pixels. At density 2.0 a cell is 130px, so a
     * 1080px wide screen gives 1080 / 130 = 8 columns after integer division.
     */
    private int spanCount() {
        int itemSizePX = (int) (itemSizeDP * mContext.getResources().getDisplayMetrics().density);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int count = width / itemSizePX;

        Log.d(TAG, "spanCount for palette view:" + count + " item size PX:" + itemSizePX + " display width:" + width + " itemSizeDp :" + itemSizeDP);
        return count;
    }

    /**
     * Must run right after inflation, since every listener set up in onCreateView uses these
     * fields.
     */
    private void initView(View v) {
        delete = v.findViewById(R.id.delete);
        sort = v.findViewById(R.id.sort);
        value = v.findViewById(R.id.value);
        colors = v.findViewById(R.id.selectedColors);
        mode = v.findViewById(R.id.mode);
        paletteView = v.findViewById(R.id.paletteView);
        save = v.findViewById(R.id.save);
        multiColorPicker = v.findViewById(R.id.multiColorPicker);
        Log.d(TAG, "initView");
    }


}
