package cn.branovel.dialog;

/**
 * 逐条显示批量请求结果的提示对话框，每条结果为一个名值对（首条为表头）
 */
public class ResponseListDialog extends NoticeDialog {
}
