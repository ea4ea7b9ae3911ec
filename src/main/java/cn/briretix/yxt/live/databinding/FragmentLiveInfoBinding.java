/*
 * Holds the 31 views of layout fragment_live_info, its LinearLayout root and 30 views found by id,
 * as non-null fields. Callers either inflate the layout here or pass an already inflated tree to
 * bind; both ways end in bind, which looks up every id in a fixed order and builds the binding
 * only when all are found. A missing view stops binding with a NullPointerException naming the
 * first id not found, and a view of another type than its field fails the assignment with a
 * ClassCastException, so the layout and this class must change together.
 */
package cn.briretix.yxt.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.briretix.yxt.live.R;

/** Binding of layout fragment_live_info (written by hand like the generated ones). */
public final class FragmentLiveInfoBinding implements ViewBinding {
  /**
   * The inflated root itself; bind casts the view it is given, so the layout's root must stay a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every field below is set once by the private constructor from bind's lookups, so none is ever
   * null after binding.
   */
  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final TextView tvLiveName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDuration;

  /**
   * liveDesc and tvLiveDes are separate ids; both must exist in the layout.
   */
  @NonNull
  public final TextView liveDesc;

  @NonNull
  public final TextView tvLiveDes;

  @NonNull
  public final TextView tvLiveTeacher;

  @NonNull
  public final TextView tvClass;

  @NonNull
  public final LinearLayout liveInteractNumber;

  @NonNull
  public final LinearLayout llMaxMember;

  /**
   * The field follows the id's spelling, tvMemeberCount, so the layout keeps that id.
   */
  @NonNull
  public final TextView tvMemeberCount;

  @NonNull
  public final LinearLayout classJoined;

  @NonNull
  public final LinearLayout llInvite;

  @NonNull
  public final TextView inviteUser;

  @NonNull
  public final LinearLayout clInvite;

  @NonNull
  public final LinearLayout switchShareRoot;

  /**
   * Found by the id switch_share, the one field whose name differs from its id.
   */
  @NonNull
  public final ImageView switchShare;

  @NonNull
  public final LinearLayout shareLinkRoot;

  @NonNull
  public final TextView promptShareLiveLink;

  @NonNull
  public final LinearLayout llInviteCode;

  @NonNull
  public final TextView tvInviteCode;

  @NonNull
  public final TextView inviteCodeLink;

  @NonNull
  public final TextView tvInviteLink;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final ImageView ivInviteScanCode;

  @NonNull
  public final TextView tvInviteDsc;

  @NonNull
  public final ImageView ivInviteWX;

  @NonNull
  public final ImageView ivInviteQQ;

  /**
   * Declared as a TextView, so whatever view carries btnJoinClass in the layout must be a TextView
   * or a subclass of it.
   */
  @NonNull
  public final TextView btnJoinClass;

  /**
   * Private: bind is the only way to build the binding, which is what guarantees every argument
   * has been checked for null.
   */
  private FragmentLiveInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull ImageView ivCancel, @NonNull TextView tvLiveName, @NonNull TextView tvDate, @NonNull TextView tvDuration, @NonNull TextView liveDesc, @NonNull TextView tvLiveDes, @NonNull TextView tvLiveTeacher, @NonNull TextView tvClass, @NonNull LinearLayout liveInteractNumber, @NonNull LinearLayout llMaxMember, @NonNull TextView tvMemeberCount, @NonNull LinearLayout classJoined, @NonNull LinearLayout llInvite, @NonNull TextView inviteUser, @NonNull LinearLayout clInvite, @NonNull LinearLayout switchShareRoot, @NonNull ImageView switchShare, @NonNull LinearLayout shareLinkRoot, @NonNull TextView promptShareLiveLink, @NonNull LinearLayout llInviteCode, @NonNull TextView tvInviteCode, @NonNull TextView inviteCodeLink, @NonNull TextView tvInviteLink, @NonNull TextView tvCopy, @NonNull ImageView ivInviteScanCode, @NonNull TextView tvInviteDsc, @NonNull ImageView ivInviteWX, @NonNull ImageView ivInviteQQ, @NonNull TextView btnJoinClass) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.ivCancel = ivCancel;
    this.tvLiveName = tvLiveName;
    this.tvDate = tvDate;
    this.tvDuration = tvDuration;
    this.liveDesc = liveDesc;
    this.tvLiveDes = tvLiveDes;
    this.tvLiveTeacher = tvLiveTeacher;
    this.tvClass = tvClass;
    this.liveInteractNumber = liveInteractNumber;
    this.llMaxMember = llMaxMember;
    this.tvMemeberCount = tvMemeberCount;
    this.classJoined = classJoined;
    this.llInvite = llInvite;
    this.inviteUser = inviteUser;
    this.clInvite = clInvite;
    this.switchShareRoot = switchShareRoot;
    this.switchShare = switchShare;
    this.shareLinkRoot = shareLinkRoot;
    this.promptShareLiveLink = promptShareLiveLink;
    this.llInviteCode = llInviteCode;
    this.tvInviteCode = tvInviteCode;
    this.inviteCodeLink = inviteCodeLink;
    this.tvInviteLink = tvInviteLink;
    this.tvCopy = tvCopy;
    this.ivInviteScanCode = ivInviteScanCode;
    this.tvInviteDsc = tvInviteDsc;
    this.ivInviteWX = ivInviteWX;
    this.ivInviteQQ = ivInviteQQ;
    this.btnJoinClass = btnJoinClass;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root that bind was given, not a copy or a new lookup.
    return rootView;
  }

  @NonNull
  public static FragmentLiveInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the XML are not turned into LayoutParams,
    // so the caller sets them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets LayoutParams suited to it; attaching is left to
    // the addView below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_live_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The same check as an outside caller of bind gets, so an inflated layout missing a view fails
    // here too.
    return bind(root);
  }

  @NonNull
  public static FragmentLiveInfoBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it still names the view that was
    // missing.
    int id;
    // Each lookup that returns null breaks out of this labelled block; the code after it runs only
    // on that path.
    missingId: {
      id = R.id.tvTitle;
      // The lookup's result is cast to the local's type on assignment, e.g. a layout view with id
      // tvTitle that is not a TextView throws ClassCastException here instead of a null check
      // failing.
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.tvLiveName;
      TextView tvLiveName = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveName == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // Lookups run in field order and stop at the first missing view, so when liveDesc and
      // tvLiveDes are both absent only liveDesc is reported.
      id = R.id.liveDesc;
      TextView liveDesc = ViewBindings.findChildViewById(rootView, id);
      if (liveDesc == null) {
        break missingId;
      }

      id = R.id.tvLiveDes;
      TextView tvLiveDes = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveDes == null) {
        break missingId;
      }

      id = R.id.tvLiveTeacher;
      TextView tvLiveTeacher = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveTeacher == null) {
        break missingId;
      }

      id = R.id.tvClass;
      TextView tvClass = ViewBindings.findChildViewById(rootView, id);
      if (tvClass == null) {
        break missingId;
      }

      id = R.id.liveInteractNumber;
      LinearLayout liveInteractNumber = ViewBindings.findChildViewById(rootView, id);
      if (liveInteractNumber == null) {
        break missingId;
      }

      id = R.id.llMaxMember;
      LinearLayout llMaxMember = ViewBindings.findChildViewById(rootView, id);
      if (llMaxMember == null) {
        break missingId;
      }

      id = R.id.tvMemeberCount;
      TextView tvMemeberCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMemeberCount == null) {
        break missingId;
      }

      id = R.id.classJoined;
      LinearLayout classJoined = ViewBindings.findChildViewById(rootView, id);
      if (classJoined == null) {
        break missingId;
      }

      id = R.id.llInvite;
      LinearLayout llInvite = ViewBindings.findChildViewById(rootView, id);
      if (llInvite == null) {
        break missingId;
      }

      id = R.id.inviteUser;
      TextView inviteUser = ViewBindings.findChildViewById(rootView, id);
      if (inviteUser == null) {
        break missingId;
      }

      id = R.id.clInvite;
      LinearLayout clInvite = ViewBindings.findChildViewById(rootView, id);
      if (clInvite == null) {
        break missingId;
      }

      id = R.id.switchShareRoot;
      LinearLayout switchShareRoot = ViewBindings.findChildViewById(rootView, id);
      if (switchShareRoot == null) {
        break missingId;
      }

      // The layout id switch_share is bound to the field switchShare; renaming the id means
      // changing this line, not the field.
      id = R.id.switch_share;
      ImageView switchShare = ViewBindings.findChildViewById(rootView, id);
      if (switchShare == null) {
        break missingId;
      }

      id = R.id.shareLinkRoot;
      LinearLayout shareLinkRoot = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkRoot == null) {
        break missingId;
      }

      id = R.id.promptShareLiveLink;
      TextView promptShareLiveLink = ViewBindings.findChildViewById(rootView, id);
      if (promptShareLiveLink == null) {
        break missingId;
      }

      id = R.id.llInviteCode;
      LinearLayout llInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (llInviteCode == null) {
        break missingId;
      }

      id = R.id.tvInviteCode;
      TextView tvInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteCode == null) {
        break missingId;
      }

      id = R.id.inviteCodeLink;
      TextView inviteCodeLink = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeLink == null) {
        break missingId;
      }

      id = R.id.tvInviteLink;
      TextView tvInviteLink = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteLink == null) {
        break missingId;
      }

      id = R.id.tvCopy;
      TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvCopy == null) {
        break missingId;
      }

      id = R.id.ivInviteScanCode;
      ImageView ivInviteScanCode = ViewBindings.findChildViewById(rootView, id);
      if (ivInviteScanCode == null) {
        break missingId;
      }

      id = R.id.tvInviteDsc;
      TextView tvInviteDsc = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteDsc == null) {
        break missingId;
      }

      id = R.id.ivInviteWX;
      ImageView ivInviteWX = ViewBindings.findChildViewById(rootView, id);
      if (ivInviteWX == null) {
        break missingId;
      }

      id = R.id.ivInviteQQ;
      ImageView ivInviteQQ = ViewBindings.findChildViewById(rootView, id);
      if (ivInviteQQ == null) {
        break missingId;
      }

      id = R.id.btnJoinClass;
      TextView btnJoinClass = ViewBindings.findChildViewById(rootView, id);
      if (btnJoinClass == null) {
        break missingId;
      }

      // Reached only when all 30 lookups found a view; the root is cast here, after them, so a
      // missing child is reported before a wrong root type.
      return new FragmentLiveInfoBinding((LinearLayout) rootView, tvTitle, ivCancel, tvLiveName, tvDate, tvDuration, liveDesc, tvLiveDes, tvLiveTeacher, tvClass, liveInteractNumber, llMaxMember, tvMemeberCount, classJoined, llInvite, inviteUser, clInvite, switchShareRoot, switchShare, shareLinkRoot, promptShareLiveLink, llInviteCode, tvInviteCode, inviteCodeLink, tvInviteLink, tvCopy, ivInviteScanCode, tvInviteDsc, ivInviteWX, ivInviteQQ, btnJoinClass);
    }
    // getResourceName gives the full name with package, type and entry, so the message names the
    // view even across modules.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding a tree without one of the required views is treated as a programming error: there is
    // no partial binding to fall back to.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
