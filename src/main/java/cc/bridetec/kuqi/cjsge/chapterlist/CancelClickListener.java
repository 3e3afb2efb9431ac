/*
 * Handles the cancel button of the new-folder dialog: it hides the keyboard and sets the showing
 * flag back to true so the dialog can close normally.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.DialogInterface;
import android.widget.EditText;

import cc.bridetec.kuqi.cjsge.util.ToastUtil;

class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final FileBrowserPresenter presenter;
  private final EditText nameField;
  
  CancelClickListener(FileBrowserPresenter paramFileBrowserPresenter, EditText paramEditText)
  {
    this.presenter = paramFileBrowserPresenter;
    this.nameField = paramEditText;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    ToastUtil.hideKeyboard(this.presenter.activity, this.nameField);
    this.presenter.setDialogShowing(paramDialogInterface, true);
  }
}
