package com.zenvevan.wb.ictrlk1.view;

/**
 * Receives the result of ChoiceDialog when its confirm button is pressed, in the order
 * onChoice, onNameChanged, then onLocalReceived (only if a position was received).
 */
public interface ButtonChoiceListener {
    /**
     * The chosen image index, 0 to 6.
     */
    void onChoice(int choice);

    /**
     * The name as edited in the dialog.
     */
    void onNameChanged(String name);

    /**
     * The box position the dialog received through setLocal.
     */
    void onLocalReceived(String local);
}
