/*
 * Shows a help screen that mirrors the editor's top and bottom tool menus as radio buttons.
 * Checking a button fills a panel with that tool's icon, name and description. Two static maps
 * hold this content, keyed by button id, as three-element lists in the order drawable, name
 * string, description string. Checking a top button clears any bottom selection. It hides the
 * bottom menu for tools without settings, or shows the sub-menu for the image, text and draw
 * tools. Click listeners keep one button checked per menu. Shortly after creation, the share
 * button is checked so the screen opens with an example.
 */
package com.zaldefen.livewall.client.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.MainLudusActivity;
import com.zaldefen.livewall.client.analytics.GAHelper;
import com.zaldefen.livewall.client.util.ControllerCentral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditorHelpActivity extends MainLudusActivity implements ControllerCentral.ModeChangeListener {

    /**
     * Each value is read by position: get(0) is the icon drawable, get(1) the name string, get(2)
     * the description string. Adding an entry needs all three in that order. HashMap iteration
     * order is unspecified, so nothing may depend on the order in which buttons are wired.
     */
    private static Map<Integer, List<Integer>> topMenuHelpFiles = new HashMap<Integer, List<Integer>>();
    /**
     * Same three-element layout as topMenuHelpFiles, for the buttons inside the bottom
     * tool-settings menus.
     */
    private static Map<Integer, List<Integer>> bottomMenuHelpFiles = new HashMap<Integer, List<Integer>>();

    static {
        // Runs once per class load; the lists are shared by every instance of the activity.
        List<Integer> metaData;

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.undo);
        metaData.add(R.string.undo_tool_name);
        metaData.add(R.string.undo_description);
        topMenuHelpFiles.put(R.id.undoButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.smile);
        metaData.add(R.string.image_tool_name);
        metaData.add(R.string.image_description);
        topMenuHelpFiles.put(R.id.imageButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.text_bubble);
        metaData.add(R.string.text_tool_name);
        metaData.add(R.string.text_description);
        topMenuHelpFiles.put(R.id.textButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.brush);
        metaData.add(R.string.draw_tool_name);
        metaData.add(R.string.draw_description);
        topMenuHelpFiles.put(R.id.drawButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.fill);
        metaData.add(R.string.change_background_tool_name);
        metaData.add(R.string.change_background_description);
        topMenuHelpFiles.put(R.id.changeBackgroundButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.play);
        metaData.add(R.string.run_animation_tool_name);
        metaData.add(R.string.run_animation_description);
        topMenuHelpFiles.put(R.id.runAnimationButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.delete);
        metaData.add(R.string.delete_all_tool_name);
        metaData.add(R.string.delete_all_description);
        topMenuHelpFiles.put(R.id.deleteAllButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.share);
        metaData.add(R.string.share_tool_name);
        metaData.add(R.string.share_description);
        topMenuHelpFiles.put(R.id.shareButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.settings);
        metaData.add(R.string.manage_walls_tool_name);
        metaData.add(R.string.manage_walls_description);
        topMenuHelpFiles.put(R.id.manageWallsButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.snapshot);
        metaData.add(R.string.snapshot_tool_name);
        metaData.add(R.string.snapshot_description);
        topMenuHelpFiles.put(R.id.snapshotButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.about);
        metaData.add(R.string.about_tool_name);
        metaData.add(R.string.about_description);
        topMenuHelpFiles.put(R.id.aboutButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.questionmark);
        metaData.add(R.string.help_tool_name);
        metaData.add(R.string.help_description);
        topMenuHelpFiles.put(R.id.helpButton, metaData);


        // bottom menu:

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.done);
        metaData.add(R.string.ok_tool_name);
        metaData.add(R.string.ok_description);
        // The text and image sub-menus have separate OK and cancel buttons, so the same help
        // entries appear under two ids each.
        bottomMenuHelpFiles.put(R.id.confirmTextButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.delete);
        metaData.add(R.string.delete_tool_name);
        metaData.add(R.string.delete_description);
        bottomMenuHelpFiles.put(R.id.cancelTextButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.font);
        metaData.add(R.string.font_tool_name);
        metaData.add(R.string.font_description);
        bottomMenuHelpFiles.put(R.id.textSettingsButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.done);
        metaData.add(R.string.ok_tool_name);
        metaData.add(R.string.ok_description);
        bottomMenuHelpFiles.put(R.id.confirmImageButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.delete);
        metaData.add(R.string.delete_tool_name);
        metaData.add(R.string.delete_description);
        bottomMenuHelpFiles.put(R.id.cancelImageButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.picture);
        metaData.add(R.string.from_disk_tool_name);
        metaData.add(R.string.from_disk_description);
        bottomMenuHelpFiles.put(R.id.selectFromDiskButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.folder);
        metaData.add(R.string.built_in_tool_name);
        metaData.add(R.string.built_in_description);
        bottomMenuHelpFiles.put(R.id.selectBuiltInImageButton, metaData);



        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.size);
        metaData.add(R.string.line_size_tool_name);
        metaData.add(R.string.line_size_description);
        bottomMenuHelpFiles.put(R.id.lineSizeButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.color);
        metaData.add(R.string.line_color_tool_name);
        metaData.add(R.string.line_color_description);
        bottomMenuHelpFiles.put(R.id.lineColorButton, metaData);

        metaData = new ArrayList<Integer>();
        metaData.add(R.drawable.magic_wand);
        metaData.add(R.string.effects_tool_name);
        metaData.add(R.string.effects_description);
        bottomMenuHelpFiles.put(R.id.drawEffectsButton, metaData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the views already exist when the
        // superclass's onCreate runs.
        setContentView(R.layout.help_editor);
        super.onCreate(savedInstanceState);

        // Every id here must exist in help_editor as a RadioButton, or the cast or the listener
        // call fails.
        for (final Integer buttonId : topMenuHelpFiles.keySet()) {
            RadioButton button = (RadioButton) findViewById(buttonId);
            button.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                    // Only a check fills the top panel; an uncheck skips this block. Either way
                    // the listener ends by resetting the bottom panel to the generic tool-settings
                    // text, which replaces any bottom help shown earlier.
                    if (b) {
                        ((ImageView) findViewById(R.id.selected_tool_image_top)).setImageResource(topMenuHelpFiles.get(buttonId).get(0));
                        ((TextView) findViewById(R.id.selected_tool_name_top)).setText(topMenuHelpFiles.get(buttonId).get(1));
                        ((TextView) findViewById(R.id.selected_tool_description_top)).setText(topMenuHelpFiles.get(buttonId).get(2));

                        // Selecting a top tool clears the bottom selection so the bottom panel
                        // never describes a tool from another menu.
                        for (Integer bottomButtonId : bottomMenuHelpFiles.keySet()) {
                            RadioButton bottombutton = (RadioButton) findViewById(bottomButtonId);
                            bottombutton.setChecked(false);
                        }

                        // These tools have no settings sub-menu, so the bottom menu and its
                        // description are hidden. Only image, text and draw reach the else branch;
                        // any top button added later that is in neither list shows the bottom menu
                        // without calling showMenu.
                        if (compoundButton.equals(findViewById(R.id.undoButton)) || compoundButton.equals(findViewById(R.id.runAnimationButton))
                                || compoundButton.equals(findViewById(R.id.aboutButton)) || compoundButton.equals(findViewById(R.id.helpButton))
                                || compoundButton.equals(findViewById(R.id.snapshotButton))
                                || compoundButton.equals(findViewById(R.id.shareButton))
                                || compoundButton.equals(findViewById(R.id.deleteAllButton))
                                || compoundButton.equals(findViewById(R.id.changeBackgroundButton))
                                || compoundButton.equals(findViewById(R.id.manageWallsButton))) {
                            findViewById(R.id.bottomMenu).setVisibility(View.INVISIBLE);
                            findViewById(R.id.selected_tool_description_bottom).setVisibility(View.INVISIBLE);
                            // Hides every sub-menu view listed in the inherited allMenusMap, so
                            // none stays visible from an earlier selection.
                            for (Integer menuId : allMenusMap.values()) {
                                findViewById(menuId).setVisibility(View.INVISIBLE);
                            }

                        } else {
                            findViewById(R.id.bottomMenu).setVisibility(View.VISIBLE);
                            findViewById(R.id.selected_tool_description_bottom).setVisibility(View.VISIBLE);
                            if (compoundButton.equals(findViewById(R.id.imageButton))) {
                                // showMenu is inherited; it receives the tool button's id so the
                                // matching sub-menu is brought up.
                                showMenu(R.id.imageButton);
                            } else if (compoundButton.equals(findViewById(R.id.textButton))) {
                                showMenu(R.id.textButton);
                            } else if (compoundButton.equals(findViewById(R.id.drawButton))) {
                                showMenu(R.id.drawButton);
                            }
                        }
                    }

                    ((ImageView) findViewById(R.id.selected_tool_image_bottom)).setImageResource(R.drawable.arrow_down);
                    ((TextView) findViewById(R.id.selected_tool_name_bottom)).setText(R.string.tool_settings_menu_tool_name);
                    ((TextView) findViewById(R.id.selected_tool_description_bottom)).setText(R.string.tool_settings_menu_description);
                }
            });

            // Each uncheck of another top button only resets the bottom panel.
            button.setOnClickListener(createUncheckOthersListener(topMenuHelpFiles.keySet()));
        }

        // Bottom buttons update only the bottom panel and only when checked; an uncheck leaves the
        // panel as it is.
        for (final Integer buttonId : bottomMenuHelpFiles.keySet()) {
            RadioButton button = (RadioButton) findViewById(buttonId);
            button.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                    if (b) {
                        ((ImageView) findViewById(R.id.selected_tool_image_bottom)).setImageResource(bottomMenuHelpFiles.get(buttonId).get(0));
                        ((TextView) findViewById(R.id.selected_tool_name_bottom)).setText(bottomMenuHelpFiles.get(buttonId).get(1));
                        ((TextView) findViewById(R.id.selected_tool_description_bottom)).setText(bottomMenuHelpFiles.get(buttonId).get(2));
                    }
                }
            });
            button.setOnClickListener(createUncheckOthersListener(bottomMenuHelpFiles.keySet()));
        }

        Button menuOverflowButton = (Button) findViewById(R.id.menuOverflowButton);
        // The overflow, shrink and expand listeners come from inherited factory methods, as in the
        // editor screen.
        menuOverflowButton.setOnClickListener(createOverflowListener());

        Button shrinkButton = (Button) findViewById(R.id.shrinkButton);
        shrinkButton.setOnClickListener(createShrinkButtonListener());

        Button expandButton = (Button) findViewById(R.id.expandButton);
        expandButton.setOnClickListener(createExpandButtonListener());

        // The delay lets the check happen after onResume has written the generic top text.
        // Checking share then replaces it with share's help and hides the bottom menu, since share
        // is in the no-sub-menu list.
        invalidateCurrentlySelectedToolButton();

        Toast.makeText(this, "Click on any item to see help.", Toast.LENGTH_SHORT).show();
    }

    /**
     * CompoundButton toggles and fires the checked listener before onClick. This listener then
     * unchecks every other button of the set, which keeps exactly one selected.
     */
    private View.OnClickListener createUncheckOthersListener(final Set<Integer> buttonIds) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is the only one left checked. setChecked(false) notifies a
                // button's checked listener only when its state actually changes, so already
                // unchecked buttons fire nothing.
                for (Integer id : buttonIds) {
                    RadioButton other = (RadioButton) findViewById(id);
                    if (!other.equals(view)) {
                        other.setChecked(false);
                    }
                }
            }
        };
    }

    /**
     * Created during instance construction on the main thread, so posted runnables run there and
     * may touch views.
     */
    private android.os.Handler handler = new android.os.Handler();

    private void invalidateCurrentlySelectedToolButton() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RadioButton shareButton = (RadioButton) findViewById(R.id.shareButton);
                // toggle() would uncheck an already checked button, so the guard ensures share
                // ends up checked. toggle() does not run the click listener, so other buttons are
                // not unchecked here.
                if (!shareButton.isChecked()) {
                    shareButton.toggle();
                    shareButton.invalidate();
                }
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initMenus is inherited. After it runs, the top panel is reset to the generic
        // tool-selection text on every resume.
        initMenus();

        ((ImageView) findViewById(R.id.selected_tool_image_top)).setImageResource(R.drawable.arrow_up);
        ((TextView) findViewById(R.id.selected_tool_name_top)).setText(R.string.tool_selection_menu_name);
        ((TextView) findViewById(R.id.selected_tool_description_top)).setText(R.string.tool_selection_description);
    }

    @Override
    public void onStart() {
        super.onStart();
        GAHelper.getInstance().startActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GAHelper.getInstance().stopActivity(this);
    }

    /**
     * Satisfies ControllerCentral.ModeChangeListener by delegating to the superclass, with no
     * help-specific behaviour.
     */
    @Override
    public void setActiveTool(int activeTool) {
        super.setActiveTool(activeTool);
    }
}
