/*
 * Base for the wall's editing activities: it links each tool mode to a top-menu radio button and
 * each button to its bottom settings panel, and keeps one button as the current selection. Tool
 * button clicks go through setActiveTool, which checks the button and calls showMenu to make its
 * panel the only visible one. Factory methods give subclasses listeners that slide the top and
 * bottom menus out, slide them back in, or toggle the overflow menu, changing visibility in the
 * animation callbacks. Help overlays slide in, shake and hide on tap, and the top one chains to
 * the bottom one.
 */
package com.zaldefen.livewall.client;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.util.Tools;

import java.util.HashMap;
import java.util.Map;

public abstract class MainLudusActivity extends LudusAbstractActivity {

    /**
     * Maps a top-menu button ID to its settings panel ID, for example drawButton to
     * drawSettingsButtons; initMenus and showMenu walk its keys.
     */
    protected final Map<Integer, Integer> allMenusMap = new HashMap<Integer, Integer>();
    /**
     * Maps a tool mode to its top-menu button ID, for example MODE_IMAGE to imageButton.
     */
    protected final Map<Integer, Integer> buttonsAndModesMap = new HashMap<Integer, Integer>();

    /**
     * Button ID whose panel counts as open; it starts at drawButton, and the expand listener uses
     * it to reopen a panel.
     */
    protected int currentlySelectedTopMenuRadioButton = R.id.drawButton;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lookups below run right after the framework onCreate, so the layout holding these
        // IDs must already be set: a subclass calls setContentView before it calls super.onCreate.
        super.onCreate(savedInstanceState);


        // findViewById(x).getId() returns x when the view exists, so the maps hold the R.id values
        // themselves, and a missing view throws NullPointerException here.
        allMenusMap.put(findViewById(R.id.drawButton).getId(), findViewById(R.id.drawSettingsButtons).getId());
        allMenusMap.put(findViewById(R.id.imageButton).getId(), findViewById(R.id.imageSettingsButtons).getId());
        allMenusMap.put(findViewById(R.id.textButton).getId(), findViewById(R.id.textSettingsButtons).getId());

        // Keys are WallPainter mode constants, and values are the same button IDs used as
        // allMenusMap keys, which is how setActiveTool reaches a panel.
        buttonsAndModesMap.put(WallPainter.MODE_DRAW, findViewById(R.id.drawButton).getId());
        buttonsAndModesMap.put(WallPainter.MODE_IMAGE, findViewById(R.id.imageButton).getId());
        buttonsAndModesMap.put(WallPainter.MODE_TEXT, findViewById(R.id.textButton).getId());


        Button imageButton = (Button) findViewById(R.id.imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveTool(WallPainter.MODE_IMAGE);
                // The image help panel slides in only when Tools.doShowHelpOnce returns true for
                // this key; the draw button has no such help.
                if (Tools.doShowHelpOnce("show_image_help", getApplicationContext())) {
                    showAnimatedHelpForBottomMenu(R.id.quickHelpImageSettings);
                }
            }
        });

        Button textButton = (Button) findViewById(R.id.textButton);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveTool(WallPainter.MODE_TEXT);
                if (Tools.doShowHelpOnce("show_text_help", getApplicationContext())) {
                    showAnimatedHelpForBottomMenu(R.id.quickHelpTextSettings);
                }
            }
        });

        Button drawButton = (Button) findViewById(R.id.drawButton);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveTool(WallPainter.MODE_DRAW);
            }
        });
    }


    /**
     * The returned listener hides both menus: the top bar slides out to the left, and only when
     * that slide ends are the bar and the overflow hidden and the expand button shown.
     */
    protected View.OnClickListener createShrinkButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View topButtonsView = findViewById(R.id.topMenuButtons);
                Animation animation = AnimationUtils.loadAnimation(MainLudusActivity.this, R.anim.slide_out_left);
                Animation.AnimationListener listener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // An Animation only moves what is drawn, so the view stays visible until
                        // this end callback hides it.
                        topButtonsView.setVisibility(View.INVISIBLE);
                        findViewById(R.id.expandButtonWrapper).setVisibility(View.VISIBLE);
                        findViewById(R.id.menuOverflowWrapper).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                animation.setAnimationListener(listener);
                topButtonsView.startAnimation(animation);

                // This is the panel that is visible when the button is tapped, found before any of
                // these slides has ended.
                final View bottomButtonsView = getCurrentlyVisibleBottomMenu();

                animation = AnimationUtils.loadAnimation(MainLudusActivity.this, R.anim.slide_out_down);
                listener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomButtonsView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                animation.setAnimationListener(listener);

                // With no visible panel, for example when the menus are already shrunk, both the
                // bottom slide and the overflow slide are skipped; the overflow is still hidden
                // when the top slide ends.
                if (bottomButtonsView != null) {
                    bottomButtonsView.startAnimation(animation);
                    final View menuOverflowView = findViewById(R.id.menuOverflowWrapper);
                    // hide menu overflow if visible
                    if (menuOverflowView.getVisibility() == View.VISIBLE) {
                        animation = AnimationUtils.loadAnimation(MainLudusActivity.this, R.anim.slide_out_up_and_bit_to_the_left);
                        listener = new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                menuOverflowView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        };
                        animation.setAnimationListener(listener);
                        menuOverflowView.startAnimation(animation);
                    }
                }
            }
        };
    }

    /**
     * The returned listener toggles the overflow menu: an INVISIBLE menu slides down into view,
     * and any other visibility slides it up and hides it.
     */
    protected View.OnClickListener createOverflowListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation;
                Animation.AnimationListener listener;
                final View menuOverflowView = findViewById(R.id.menuOverflowWrapper);

                if (menuOverflowView.getVisibility() == View.INVISIBLE) {
                    animation = AnimationUtils.loadAnimation(MainLudusActivity.this, R.anim.slide_in_down);
                    listener = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            menuOverflowView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    };

                } else {
                    animation = AnimationUtils.loadAnimation(MainLudusActivity.this, R.anim.slide_out_up);
                    listener = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            menuOverflowView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    };
                }

                animation.setAnimationListener(listener);
                menuOverflowView.startAnimation(animation);
            }
        };
    }

    /**
     * The returned listener undoes the shrink: the top bar slides in from the right, the expand
     * button is hidden as that slide starts, and the current panel slides up.
     */
    protected View.OnClickListener createExpandButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation;
                Animation.AnimationListener listener;
                // show top menu slide
                final View buttonsView = findViewById(R.id.topMenuButtons);

                animation = AnimationUtils.loadAnimation(MainLudusActivity.this, R.anim.slide_in_right);
                listener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Hiding happens in onAnimationStart rather than at the end, so the expand
                        // button vanishes as soon as the top bar begins to return.
                        findViewById(R.id.expandButtonWrapper).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        buttonsView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                };

                animation.setAnimationListener(listener);
                buttonsView.startAnimation(animation);

                // show currently visible menu slide up

                if (allMenusMap.containsKey(currentlySelectedTopMenuRadioButton)) {
                    // Reopens the panel of currentlySelectedTopMenuRadioButton, not whichever
                    // panel was visible before shrinking; when that ID is not a key, only the top
                    // bar returns.
                    final View bottomButtonsView = findViewById(allMenusMap.get(currentlySelectedTopMenuRadioButton));

                    animation = AnimationUtils.loadAnimation(MainLudusActivity.this, R.anim.slide_in_up);
                    listener = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            bottomButtonsView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    };

                    animation.setAnimationListener(listener);
                    bottomButtonsView.startAnimation(animation);
                }
            }
        };
    }

    /**
     * activeTool must be one of the WallPainter modes. For any other value, get() returns null,
     * and unboxing it for showMenu throws NullPointerException.
     */
    protected void setActiveTool(final int activeTool) {
        // uncheck all
        RadioGroup radioButtons = (RadioGroup) findViewById(R.id.radioButtons);
        // Clears every button in the group first, so only the active tool ends up checked.
        radioButtons.clearCheck();

        for (Integer mode : buttonsAndModesMap.keySet()) {
            // The Integer key unboxes for the comparison, so values are compared rather than
            // references; at most one key matches because map keys are unique.
            if (mode == activeTool) {
                // check that one
                Button button = (Button) findViewById(buttonsAndModesMap.get(mode));
                // Only a RadioButton or a ToggleButton is checked here; any other Button stays
                // unchecked, but its panel is still shown below.
                if (button instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) button;
                    radioButton.setChecked(true);
                } else if (button instanceof ToggleButton) {
                    ToggleButton toggleButton = (ToggleButton) button;
                    toggleButton.setChecked(true);
                }
            }
        }

        // Passes the button ID, which is an allMenusMap key. For example, setActiveTool(MODE_IMAGE)
        // gives imageButton and shows imageSettingsButtons.
        showMenu(buttonsAndModesMap.get(activeTool));
    }

    /**
     * Returns the first settings panel found VISIBLE, or null when none is. HashMap iteration
     * order is unspecified, so when several panels are visible, which one is returned is not
     * fixed.
     */
    private View getCurrentlyVisibleBottomMenu() {
        for (Integer value : allMenusMap.values()) {
            View panel = findViewById(value);
            if (panel.getVisibility() == View.VISIBLE) {
                return panel;
            }
        }
        return null;
    }


    /**
     * Syncs both the checked states and panel visibility to currentlySelectedTopMenuRadioButton.
     * Each key view is cast to RadioButton, so a view of any other type throws ClassCastException.
     */
    protected void initMenus() {
        for (Integer key : allMenusMap.keySet()) {
            View topButton = findViewById(key);
            ((RadioButton) topButton).setChecked(currentlySelectedTopMenuRadioButton == key);
            View view = findViewById(allMenusMap.get(key));
            if (currentlySelectedTopMenuRadioButton == key) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the panel mapped to selectedRadioButton and hides the rest. An ID that is not a key
     * hides every panel but is still stored as the current selection.
     */
    protected void showMenu(int selectedRadioButton) {
        for (Integer radioButton : allMenusMap.keySet()) {
            View view = findViewById(allMenusMap.get(radioButton));
            if (radioButton == selectedRadioButton) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
        currentlySelectedTopMenuRadioButton = selectedRadioButton;
    }

    /**
     * Slides the top-menu help in slowly and then shakes it; a tap hides it and opens the
     * bottom-menu help, so the two hints appear in order.
     */
    protected void showAnimatedHelpForTopMenu() {
        final View helpView = findViewById(R.id.quickHelpTopMenu);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up_slow);
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                helpView.setVisibility(View.VISIBLE);
                // Moves the view from its place down by 20 pixels. With a repeat count of 3 in
                // REVERSE mode it plays four times (down, up, down, up), 4 × 300 = 1200 ms, and
                // ends where it started.
                TranslateAnimation shake = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.ABSOLUTE, 20);
                shake.setDuration(300);
                shake.setRepeatCount(3);
                shake.setRepeatMode(Animation.REVERSE);
                shake.setInterpolator(new LinearInterpolator());
                helpView.startAnimation(shake);
                // The tap listener is attached only once the slide has ended.
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpView.setVisibility(View.INVISIBLE);
                        // Chains to the bottom-menu help, which hides all three bottom help views
                        // before it slides in.
                        showAnimatedHelpForBottomMenu(R.id.quickHelpBottomMenu);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        animation.setAnimationListener(listener);
        helpView.startAnimation(animation);
    }

    /**
     * Hides all three bottom help views first, so only viewId's view shows afterwards. It then
     * slides that view in and shakes it the same way as the top help, but 20 pixels upward.
     */
    public void showAnimatedHelpForBottomMenu(int viewId) {
        findViewById(R.id.quickHelpTextSettings).setVisibility(View.INVISIBLE);
        findViewById(R.id.quickHelpImageSettings).setVisibility(View.INVISIBLE);
        findViewById(R.id.quickHelpBottomMenu).setVisibility(View.INVISIBLE);
        final View helpView = findViewById(viewId);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_down_slow);
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                helpView.setVisibility(View.VISIBLE);
                TranslateAnimation shake = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.ABSOLUTE, -20);
                shake.setDuration(300);
                shake.setRepeatCount(3);
                shake.setRepeatMode(Animation.REVERSE);
                shake.setInterpolator(new LinearInterpolator());
                helpView.startAnimation(shake);
                // Unlike the top help, a tap here ends the sequence without opening another hint.
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpView.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        animation.setAnimationListener(listener);
        helpView.startAnimation(animation);
    }

}
