/*
 * Maps each screen to its layout resource in two parallel variants: ColorScreen holds the layouts
 * with the _b suffix, PlainScreen the others. The activities here choose the enum from a saved
 * boolean setting and call getLayoutId on the constant for their screen, so each screen needs a
 * constant of the same meaning in both enums.
 */
package com.lorravan.model;

import com.lorravan.smartthermometer.R;

public class ScreenLayouts {
    public static enum ColorScreen{
        Boot(R.layout.activity_boot_b),
        Main(R.layout.activity_main_b),
        About(R.layout.activity_about_b),
        Instruction(R.layout.activity_instruction_b),
        Measure(R.layout.activity_measure_b),
        ScanAnimation(R.layout.layout_scan_animation_b),
        SaveNewRecord(R.layout.save_new_record_b),
        MeasureError(R.layout.activity_measure_error_b),
        UserList(R.layout.activity_user_list_b),
        TempList(R.layout.activity_temp_list_b),
        Setting(R.layout.activity_setting_b),
        DialogAlert(R.layout.dialog_alert_setting_b);

        /**
         * Fixed per constant by its constructor argument.
         */
        private int layoutId;

        ColorScreen(int id){
            this.layoutId = id;
        }

        public int getLayoutId(){
            return layoutId;
        }
    }

    /**
     * Same screens in the same order as ColorScreen, pointing at the layouts without the _b
     * suffix.
     */
    public static enum PlainScreen{
        Boot(R.layout.activity_boot),
        Main(R.layout.activity_main),
        About(R.layout.activity_about),
        Instruction(R.layout.activity_instruction),
        Measure(R.layout.activity_measure),
        ScanAnimation(R.layout.layout_scan_animation),
        SaveNewRecord(R.layout.save_new_record),
        MeasureError(R.layout.activity_measure_error),
        UserList(R.layout.activity_user_list),
        TempList(R.layout.activity_temp_list),
        Setting(R.layout.activity_setting),
        DialogAlert(R.layout.dialog_alert_setting);

        private int layoutId;

        PlainScreen(int id){
            this.layoutId = id;
        }

        public int getLayoutId(){
            return layoutId;
        }
    }
}
