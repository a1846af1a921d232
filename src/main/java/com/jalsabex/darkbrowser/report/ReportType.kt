/*
 * Defines the three report categories, each bundling the resource ids its UI needs: label, icon,
 * icon description and input placeholder.
 */
package com.jalsabex.darkbrowser.report

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.jalsabex.darkbrowser.R

/**
 * ReportUtils sends an entry's name as report text, so renaming an entry changes what is sent.
 */
enum class ReportType(@StringRes val labelRes:Int, @param:DrawableRes val iconRes:Int, @StringRes val iconDescriptionRes:Int, @StringRes val placeholderRes:Int){
    Feedback(R.string.report_type_feedback, R.drawable.icon_feedback, R.string.report_type_feedback_icon_desc, R.string.report_feedback_general_placeholder),
    FeatureRequest(R.string.report_type_feature, R.drawable.icon_lightbulb, R.string.report_type_feature_icon_desc, R.string.report_feedback_feature_placeholder),
    BugReport(R.string.report_type_bug, R.drawable.icon_bug_fill, R.string.report_type_bug_icon_desc, R.string.report_feedback_bug_placeholder)
}
