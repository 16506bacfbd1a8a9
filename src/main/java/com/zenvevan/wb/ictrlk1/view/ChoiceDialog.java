/*
 * Lets the user set up one button and reports the result. A caller opens it with showDialog and
 * then calls setName, setChoice and setChoiceListener. It calls setLocal later, when the box sends
 * a position. 确定 hands the stored choice, name and position to the listener and dismisses; 取消 only
 * dismisses. The confirmed flag links the two sides: a position that arrives after 确定 is still
 * reported once.
 */
package com.zenvevan.wb.ictrlk1.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevan.wb.ictrlk1.R;

/**
 * Dialog for configuring one control button: its name, one of seven images and the box position
 * received from the device. The setters may be called before the view exists; their values are
 * kept and applied when the view is created.
 */
public class ChoiceDialog extends DialogFragment {
    /**
     * Fragment tag used by showDialog, so a host can find the shown instance with
     * FragmentManager.findFragmentByTag.
     */
    public static final String TAG = "ChoiceDialog";

    /**
     * Image views for the indexes 0 to 6.
     */
    private static final int[] IMAGE_IDS = {R.id.choice_img0, R.id.choice_img1, R.id.choice_img2,
            R.id.choice_img3, R.id.choice_img4, R.id.choice_img5, R.id.choice_img6};
    /**
     * Image shown for the selected index, as RadioAdapter.getOnIconRes maps it.
     */
    private static final int[] ON_RES = {R.drawable.default_on, R.drawable.default_on, R.drawable.book_on,
            R.drawable.write_on, R.drawable.cook_on, R.drawable.movie_on, R.drawable.moon_on};
    /**
     * Image shown for the other indexes, as RadioAdapter.getDefaultIconRes maps them.
     */
    private static final int[] DEFAULT_RES = {R.drawable.default_defalut, R.drawable.radio_default_defalut,
            R.drawable.radio_book_default, R.drawable.radio_write_default, R.drawable.radio_cook_defalut,
            R.drawable.movie_defalut, R.drawable.moon_defalut};

    /**
     * name, choice and local are plain fields, not saved state, so a dialog the system recreates
     * starts with null, 0 and null.
     */
    private String name;
    private int choice;
    private String local;
    /**
     * Not kept across recreation either; with no listener, 确定 only dismisses.
     */
    private ButtonChoiceListener choiceListener;
    /** Set when 确定 was pressed before a position came: the next one is still reported, no later one. */
    private boolean confirmed;

    /**
     * View references exist only between onCreateView and onDestroyView; the show methods check
     * them for null to know whether to draw.
     */
    private EditText nameEdit;
    private TextView localText;
    private ImageView[] images;

    /**
     * Creates the dialog and shows it with the tag TAG. The view is created when the fragment
     * transaction runs, so setters called right after this are still applied.
     */
    public static ChoiceDialog showDialog(FragmentManager fragmentManager) {
        ChoiceDialog dialog = new ChoiceDialog();
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be fixed before the dialog window is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choice, container, false);
        nameEdit = (EditText) view.findViewById(R.id.choice_name);
        localText = (TextView) view.findViewById(R.id.choice_local);
        images = new ImageView[IMAGE_IDS.length];
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            // Copied to a final local so each click listener keeps its own index.
            final int index = i;
            images[i] = (ImageView) view.findViewById(IMAGE_IDS[i]);
            images[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap changes only the field and the highlight; the listener hears nothing
                    // until 确定.
                    choice = index;
                    showChoice();
                }
            });
        }
        view.findViewById(R.id.choice_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceListener != null) {
                    choiceListener.onChoice(choice);
                    choiceListener.onNameChanged(nameEdit.getText().toString());
                    // onLocalReceived waits until a position exists, while onChoice and
                    // onNameChanged always run on 确定.
                    if (local != null) {
                        choiceListener.onLocalReceived(local);
                    }
                }
                // Set only when no position had arrived, so a setLocal after an already reported
                // position is not reported again. It is set even without a listener, and setLocal
                // then reports nothing.
                confirmed = local == null;
                // dismissAllowingStateLoss avoids an exception if the host has already saved its
                // state.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.choice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Draws whatever the setters stored before the view existed.
        showName();
        showChoice();
        showLocal();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setters called after the view is gone, such as a late setLocal, only
        // store their values.
        nameEdit = null;
        localText = null;
        images = null;
    }

    public void setName(String name) {
        this.name = name;
        showName();
    }

    /**
     * Preselects the image index; values outside 0 to 6 select 0.
     */
    public void setChoice(int choice) {
        // Out-of-range values become 0: setChoice(7) and setChoice(-1) both select image 0.
        this.choice = choice >= 0 && choice < IMAGE_IDS.length ? choice : 0;
        showChoice();
    }

    /**
     * Stores the box position and shows it. It may arrive while the dialog is showing, or just
     * after 确定 while the dialog still waited for one, in which case it is reported at once.
     */
    public void setLocal(String local) {
        this.local = local;
        showLocal();
        // Example: 确定 with local null sets confirmed, so setLocal("0000FF00FF00") calls
        // onLocalReceived once and clears the flag; a second setLocal is only stored.
        if (confirmed && choiceListener != null) {
            confirmed = false;
            choiceListener.onLocalReceived(local);
        }
    }

    public void setChoiceListener(ButtonChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    private void showName() {
        if (nameEdit != null) {
            // A null name shows as empty text.
            nameEdit.setText(name == null ? "" : name);
            // Moves the cursor to the end of the name, ready for editing.
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    private void showChoice() {
        if (images == null) {
            return;
        }
        for (int i = 0; i < images.length; i++) {
            // Only the chosen index gets its on image and the selected state: with choice 2, image
            // 2 shows book_on and the other six show their default images.
            images[i].setImageResource(i == choice ? ON_RES[i] : DEFAULT_RES[i]);
            images[i].setSelected(i == choice);
        }
    }

    private void showLocal() {
        if (localText == null) {
            return;
        }
        if (local == null) {
            // A null local shows the waiting text; any received value, even an empty one, is
            // formatted into view_choice_local.
            localText.setText(R.string.view_choice_local_waiting);
        } else {
            localText.setText(localText.getContext().getString(R.string.view_choice_local, local));
        }
    }
}
