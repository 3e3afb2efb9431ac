/*
 * Handles the confirm button of the new-folder dialog. An empty name or a name with a space shows
 * a message and clears the showing flag so the dialog stays open. Any other name closes the dialog
 * and passes the name to `selectSubFolder`.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.content.DialogInterface;
import android.widget.EditText;

import cc.bridetec.kuqi.cjsge.util.ToastUtil;

class ConfirmFolderListener
  implements DialogInterface.OnClickListener
{
  final FileBrowserPresenter presenter;
  private final EditText nameField;
  
  ConfirmFolderListener(FileBrowserPresenter paramFileBrowserPresenter, EditText paramEditText)
  {
    this.presenter = paramFileBrowserPresenter;
    this.nameField = paramEditText;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str = this.nameField.getText().toString();
    // `getText().toString()` does not give null here, so in practice the empty-string test is the
    // one that applies.
    if ((str == null) || (str.equals("")))
    {
      ToastUtil.show(this.presenter.activity.getResources().getString(2131034211));
      this.presenter.setDialogShowing(paramDialogInterface, false);
      return;
    }
    if (str.contains(" "))
    {
      ToastUtil.show(this.presenter.activity.getResources().getString(2131034210));
      this.presenter.setDialogShowing(paramDialogInterface, false);
      return;
    }
    ToastUtil.hideKeyboard(this.presenter.activity, this.nameField);
    // The flag is restored before `selectSubFolder` runs, so the dialog closes even if that method
    // fails.
    this.presenter.setDialogShowing(paramDialogInterface, true);
    this.presenter.selectSubFolder(str);
  }
}
