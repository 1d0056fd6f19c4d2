/*
 * Carries the data for one entry of the custody list: the class name of the renderer that draws
 * it, display strings such as title, name, card and bank numbers, a bank code that also builds a
 * logo image URL, and flags for selection and visibility. TCustodyData turns getAdapterType into a
 * renderer, and TCItemDataGroup sets the selection and visibility flags on all its entries at
 * once.
 */
package com.pelvirex.third.custody;

public class TCItemData {
    private String title = "　　";
    /**
     * Fully qualified class name that TCustodyData.createAdapter loads by reflection; if it is
     * null or names no loadable class, no renderer is created.
     */
    private String _adapter_type;
    private int _more_bank = 0;
    private String _name = "";
    private String _card_num = "";
    private String _bank_num = "";
    private String KHTS;
    /**
     * Starts true, so an entry counts as visible until setVisiable(false) is called on it or on
     * its group.
     */
    private boolean _visiable = true;
    private String YHDM;
    private String _bank_pwd_title = "";;
    /**
     * Both default to the string "1;2"; nothing in this class splits or checks that value.
     */
    private String _cgzdfs = "1;2";
    private String _mmsr = "1;2";
    private String htxy;
    public String getMmsr() {
        return _mmsr;
    }

    public void setMmsr(String mmsr){
        this._mmsr = mmsr;
    }
    public boolean hasZDFS() {
        return _hasZDFS;
    }

    public void setZDFS(boolean zdfs) {
        this._hasZDFS = zdfs;
    }

    public String getSelectedZDFS() {
        return _selected_zdfs;
    }

    public void setSelectedZDFS(String zdfs) {
        this._selected_zdfs = zdfs;
    }

    /**
     * Defaults are false and "1"; these fields are read and written only through hasZDFS/setZDFS
     * and getSelectedZDFS/setSelectedZDFS.
     */
    private boolean _hasZDFS = false;

    private String _selected_zdfs = "1";

    private boolean _selected = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMoreBank() {
        return _more_bank;
    }

    public void setMoreBank(int iconId) {
        this._more_bank = iconId;
    }

    /**
     * Adapter类型
     * @return
     */
    public String getAdapterType(){
        return _adapter_type;
    }

    public void setAdapterType(String dataType) {
        this._adapter_type = dataType;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setCardNum(String card_num) {
        this._card_num = card_num;
    }

    public void setBankNum(String bank_num) {
        this._bank_num = bank_num;
    }

    public String getName() {
        return this._name;
    }

    public String getCardNum() {
        return this._card_num;
    }

    public String getBankBum() {
        return this._bank_num;
    }

    /**
     * 用于标识选中与取消选中
     * @param selected
     */
    public void setSelected(boolean selected) {
        _selected = selected;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setYHDM(String yhdm){
        this.YHDM = yhdm;
    }

    public String getYHDM(){
        return this.YHDM;
    }

    public void setCgzdfs(String cgzdfs){
        this._cgzdfs = cgzdfs;
    }

    public String getCgadfs(){
        return this._cgzdfs;
    }

    public String getHtxy() { return htxy; }

    public void setHtxy(String htxy){this.htxy = htxy;}

    public void setKHTS(String khts){
        this.KHTS = khts;
    }

    public String getKHTS(){
        return this.KHTS;
    }
    public String getImgUrl(){
        // Concatenates DataModule.HTTP_BANK_LOGO, the bank code and ".png"; if setYHDM was never
        // called, Java string concatenation puts the text "null" where the code would be.
        return cn.branovel.data.DataModule.HTTP_BANK_LOGO+getYHDM()+".png";
    }
    public boolean isVisiable()
    {
        return _visiable;
    }

    public void setVisiable(boolean visi)
    {
        this._visiable = visi;
    }

    /**
     * Get bank pwd title
     * @return
     */
    public String getBankPwdTitle()
    {
        return _bank_pwd_title;
    }

    public void setBankPwdTitle(String pwdTitle)
    {
        this._bank_pwd_title = pwdTitle;
    }
}
