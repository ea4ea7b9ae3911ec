/*
 * Binds the fragment_about layout, rooted in a RelativeLayout, to public fields, where some views
 * are required and others optional. A required lookup that finds nothing breaks to the error path.
 * An optional lookup just stores null, so a binding still exists when the layout lacks those
 * views. The optional header include is wrapped in a nested
 * ACommwidgetHeaderLeftbackRightxtBinding only when its view is found. Code using the @Nullable
 * fields must check them for null, while the @NonNull fields are always present on a constructed
 * instance.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout aboutMainColumn;

  /**
   * This may be null, because bind stores whatever the bt_back lookup returns without checking it.
   */
  @Nullable
  public final ImageView btBack;

  /**
   * This is null when the inflated layout has no view with the commHeader id. Otherwise it is a
   * nested binding over that view.
   */
  @Nullable
  public final ACommwidgetHeaderLeftbackRightxtBinding commHeader;

  /**
   * It is typed as a plain View, so only View methods are available without a cast, and it may be
   * null.
   */
  @Nullable
  public final View divider;

  @NonNull
  public final FrameLayout flWeb;

  /**
   * This is optional like btBack, and callers must check it for null before setting text.
   */
  @Nullable
  public final TextView headerTitle;

  @NonNull
  public final LinearLayout llAboutPrivacyTerms;

  @NonNull
  public final LinearLayout llAboutUpdate;

  @NonNull
  public final LinearLayout llAboutUploadLog;

  @NonNull
  public final LinearLayout llAboutUserAgreement;

  @NonNull
  public final LinearLayout llPkgSingleVersion;

  @NonNull
  public final LinearLayout llRecordNum;

  /**
   * llTitle and rlBack are both RelativeLayout, and either can be null independently of the other.
   */
  @Nullable
  public final RelativeLayout llTitle;

  @Nullable
  public final RelativeLayout rlBack;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvRecordNum;

  @NonNull
  public final TextView tvSingleVersion;

  @NonNull
  public final TextView tvSingleVersionTime;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final TextView tvUpload;

  @NonNull
  public final TextView tvVersion;

  /**
   * The constructor takes nullable and non-null views side by side in field order. Only the
   * non-null ones have been checked by bind.
   */
  private FragmentAboutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout aboutMainColumn, @Nullable ImageView btBack,
      @Nullable ACommwidgetHeaderLeftbackRightxtBinding commHeader, @Nullable View divider,
      @NonNull FrameLayout flWeb, @Nullable TextView headerTitle,
      @NonNull LinearLayout llAboutPrivacyTerms, @NonNull LinearLayout llAboutUpdate,
      @NonNull LinearLayout llAboutUploadLog, @NonNull LinearLayout llAboutUserAgreement,
      @NonNull LinearLayout llPkgSingleVersion, @NonNull LinearLayout llRecordNum,
      @Nullable RelativeLayout llTitle, @Nullable RelativeLayout rlBack, @NonNull TextView tvAppName,
      @NonNull TextView tvRecordNum, @NonNull TextView tvSingleVersion,
      @NonNull TextView tvSingleVersionTime, @NonNull TextView tvTip, @NonNull TextView tvUpdate,
      @NonNull TextView tvUpload, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.aboutMainColumn = aboutMainColumn;
    this.btBack = btBack;
    this.commHeader = commHeader;
    this.divider = divider;
    this.flWeb = flWeb;
    this.headerTitle = headerTitle;
    this.llAboutPrivacyTerms = llAboutPrivacyTerms;
    this.llAboutUpdate = llAboutUpdate;
    this.llAboutUploadLog = llAboutUploadLog;
    this.llAboutUserAgreement = llAboutUserAgreement;
    this.llPkgSingleVersion = llPkgSingleVersion;
    this.llRecordNum = llRecordNum;
    this.llTitle = llTitle;
    this.rlBack = rlBack;
    this.tvAppName = tvAppName;
    this.tvRecordNum = tvRecordNum;
    this.tvSingleVersion = tvSingleVersion;
    this.tvSingleVersionTime = tvSingleVersionTime;
    this.tvTip = tvTip;
    this.tvUpdate = tvUpdate;
    this.tvUpload = tvUpload;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper layout params. addView then
    // attaches it, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Optional lookups also overwrite id, but every break comes straight after a required lookup.
    // So when the block is left, id always holds the required view that was missing.
    missingId: {
      id = R.id.about_main_column;
      LinearLayout aboutMainColumn = ViewBindings.findChildViewById(rootView, id);
      if (aboutMainColumn == null) {
        break missingId;
      }

      // bt_back is optional, with no null check, so a missing view simply leaves btBack null.
      id = R.id.bt_back;
      ImageView btBack = ViewBindings.findChildViewById(rootView, id);

      // Both variables are declared before the if, because each branch must assign
      // binding_commHeader for it to be definitely assigned at the constructor call.
      View commHeader;
      ACommwidgetHeaderLeftbackRightxtBinding binding_commHeader;
      id = R.id.commHeader;
      commHeader = ViewBindings.findChildViewById(rootView, id);
      // An absent header include yields a null nested binding instead of an error. This differs
      // from the device-manage binding, where the same header is required.
      if (commHeader == null) {
        binding_commHeader = null;
      } else {
        binding_commHeader = ACommwidgetHeaderLeftbackRightxtBinding.bind(commHeader);
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      // This is the first required view after two optional ones. If it is missing, the report
      // names fl_web, because id was rewritten just before the search.
      id = R.id.fl_web;
      FrameLayout flWeb = ViewBindings.findChildViewById(rootView, id);
      if (flWeb == null) {
        break missingId;
      }

      // headerTitle is optional, so it goes straight to the constructor whether found or not.
      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.ll_about_privacy_terms;
      LinearLayout llAboutPrivacyTerms = ViewBindings.findChildViewById(rootView, id);
      if (llAboutPrivacyTerms == null) {
        break missingId;
      }

      id = R.id.ll_about_update;
      LinearLayout llAboutUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llAboutUpdate == null) {
        break missingId;
      }

      id = R.id.ll_about_upload_log;
      LinearLayout llAboutUploadLog = ViewBindings.findChildViewById(rootView, id);
      if (llAboutUploadLog == null) {
        break missingId;
      }

      id = R.id.ll_about_user_agreement;
      LinearLayout llAboutUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llAboutUserAgreement == null) {
        break missingId;
      }

      id = R.id.ll_pkg_single_version;
      LinearLayout llPkgSingleVersion = ViewBindings.findChildViewById(rootView, id);
      if (llPkgSingleVersion == null) {
        break missingId;
      }

      id = R.id.ll_record_num;
      LinearLayout llRecordNum = ViewBindings.findChildViewById(rootView, id);
      if (llRecordNum == null) {
        break missingId;
      }

      // llTitle and rlBack are optional and are passed through as null when absent. Their ids are
      // then overwritten by the next required lookup.
      id = R.id.ll_title;
      RelativeLayout llTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.rlBack;
      RelativeLayout rlBack = ViewBindings.findChildViewById(rootView, id);

      // From here to the end every lookup is required. For example, if tvUpdate and tvVersion were
      // both missing, only tvUpdate is reported, since it is checked first.
      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_record_num;
      TextView tvRecordNum = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordNum == null) {
        break missingId;
      }

      id = R.id.tvSingleVersion;
      TextView tvSingleVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleVersion == null) {
        break missingId;
      }

      id = R.id.tvSingleVersionTime;
      TextView tvSingleVersionTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleVersionTime == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tvUpdate;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      id = R.id.tvUpload;
      TextView tvUpload = ViewBindings.findChildViewById(rootView, id);
      if (tvUpload == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // This is reached only when all sixteen required views were found. The six optional
      // arguments may each be null, and the cast fails with ClassCastException if the root is not
      // a RelativeLayout.
      return new FragmentAboutBinding((RelativeLayout) rootView, aboutMainColumn, btBack,
          binding_commHeader, divider, flWeb, headerTitle, llAboutPrivacyTerms, llAboutUpdate,
          llAboutUploadLog, llAboutUserAgreement, llPkgSingleVersion, llRecordNum, llTitle, rlBack,
          tvAppName, tvRecordNum, tvSingleVersion, tvSingleVersionTime, tvTip, tvUpdate, tvUpload,
          tvVersion);
    }
    // The failing id becomes its package:type/entry resource name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
