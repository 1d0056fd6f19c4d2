/*
 * Keeps an ordered list of Goods plus one free-text parameter string, and stores both through
 * GlobalDBHelper. The add methods refuse an id that is already in the list, while addAll appends
 * without checking; lookups and deletes scan the list by id. save writes a count, parallel id and
 * name arrays and the parameter; load clears the list and rebuilds Goods from those arrays, so
 * only the id and name of each entry survive a save and load.
 */
package cn.branovel.data;

import com.gallenia.libs.db.GlobalDBHelper;

import java.util.ArrayList;
import java.util.List;

public class OptionalInfo {

  /**
   * Also matched by the three-argument save, which ignores every other key.
   */
  public final static String KEY_OPTIONAL_PARAM = "key_optional_param";

  private List<Goods> mLstGoods = new ArrayList<Goods>();
  private final String KEY_OPTIONAL_COUNT = "key_optional_count";
  private final String KEY_OPTIONAL_IDS = "key_optional_ids";
  private final String KEY_OPTIONAL_NAMES = "key_optional_names";

  private String mOptionalParam = "";

  public OptionalInfo() {}

  public boolean hasGoods(int goodsId) {
    boolean hasGoods = false;
    for (int i = 0; i < mLstGoods.size(); i++) {
      Goods goods = mLstGoods.get(i);
      if (goods.getGoodsId() == goodsId) {
        hasGoods = true;
        break;
      }
    }
    return hasGoods;
  }

  public boolean addGoods(int goodsId, String goodsName) {
    Goods goods = new Goods(goodsId, goodsName);
    return addGoods(goods);
  }

  /**
   * Returns false for an id already in the list and leaves the existing entry as it is.
   */
  public boolean addGoods(Goods goods) {
    boolean result = false;
    if (hasGoods(goods.getGoodsId())) {
      result = false;
    } else {
      result = mLstGoods.add(goods);
    }

    return result;
  }

  /**
   * An index outside 0 to size makes List.add throw IndexOutOfBoundsException; a duplicate id
   * returns false before the index is used.
   */
  public boolean addGoods(int index, Goods goods) {
    boolean result = false;
    if (hasGoods(goods.getGoodsId())) {
      result = false;
    } else {
      mLstGoods.add(index, goods);
      result = true;
    }

    return result;
  }

  /**
   * Returns the first entry with this id, or null when there is none.
   */
  public Goods getGoods(int goodsId) {
    Goods results = null;
    if (hasGoods(goodsId)) {
      for (int i = 0; i < mLstGoods.size(); i++) {
        Goods goods = mLstGoods.get(i);
        if (goods.getGoodsId() == goodsId) {
          results = goods;
          break;
        }
      }
    }

    return results;
  }

  /**
   * Matches by id, not by object identity, so a different Goods with the same id still removes the
   * stored entry.
   */
  public boolean delGoods(Goods goods) {
    boolean result = false;

    int goodsId = goods.getGoodsId();
    Goods g = getGoods(goodsId);
    if (g != null) {
      result = mLstGoods.remove(g);
    }

    return result;
  }

  public boolean delGoods(int goodsId) {
    boolean result = false;

    Goods g = getGoods(goodsId);
    if (g != null) {
      result = mLstGoods.remove(g);
    }

    return result;
  }

  /**
   * Returns the live list, so changes made by the caller alter this object directly and bypass the
   * duplicate check.
   */
  public List<Goods> getAllGoods() {
    return mLstGoods;
  }

  /**
   * Appends every element as given, with no duplicate check.
   */
  public void addAll(List<Goods> lstGoods) {
    mLstGoods.addAll(lstGoods);
  }

  public boolean isEmpty() {
    return getCount() == 0;
  }

  public int getCount() {
    return mLstGoods.size();
  }

  /**
   * Skipped when dbHelper is null. The count is stored separately so that load knows how large its
   * default arrays must be.
   */
  public void save(GlobalDBHelper dbHelper) {
    if (dbHelper != null) {
      int[] ids = new int[mLstGoods.size()];
      String[] names = new String[mLstGoods.size()];
      for (int i = 0; i < mLstGoods.size(); i++) {
        Goods g = mLstGoods.get(i);
        ids[i] = g.getGoodsId();
        names[i] = g.getGoodsName();
      }
      dbHelper.setInt(KEY_OPTIONAL_COUNT, ids.length);
      dbHelper.setIntegerArray(KEY_OPTIONAL_IDS, ids);
      dbHelper.setStringArray(KEY_OPTIONAL_NAMES, names);
      dbHelper.setString(KEY_OPTIONAL_PARAM, mOptionalParam);
    }
  }

  /**
   * Returns null without touching any state when dbHelper is null; otherwise it returns this after
   * reloading.
   */
  public OptionalInfo load(GlobalDBHelper dbHelper) {
    OptionalInfo info = this;

    if (dbHelper == null) {
      info = null;
    } else {
      mLstGoods.clear();
      // A count of 0 or a missing count leaves the list empty; otherwise the arrays sized to the
      // count serve as defaults if the stored arrays are absent.
      int size = dbHelper.getInt(KEY_OPTIONAL_COUNT, 0);
      if (size > 0) {
        int[] ids = new int[size];
        String[] names = new String[size];
        ids = dbHelper.getIntegerArray(KEY_OPTIONAL_IDS, ids);
        names = dbHelper.getStringArray(KEY_OPTIONAL_NAMES, names);
        // The loop follows the id array; a shorter name array gives the extra ids an empty name,
        // so 3 ids with 2 names give the third Goods the name "".
        for (int i = 0; i < ids.length; i++) {
          String name = "";
          if (names.length > i) {
            name = names[i];
          }
          Goods g = new Goods(ids[i], name);
          mLstGoods.add(g);
        }
      }

      mOptionalParam = dbHelper.getString(KEY_OPTIONAL_PARAM, mOptionalParam);
    }

    return info;
  }

  public void save(GlobalDBHelper dbHelper, String key, String val) {
    if (KEY_OPTIONAL_PARAM.equals(key)) {
      mOptionalParam = val;
      dbHelper.setString(KEY_OPTIONAL_PARAM, val);
    }
  }

  public String getOptionalParam() {
    return mOptionalParam;
  }


  /**
   * Empties the list but keeps mOptionalParam, while reset clears both; neither method changes
   * what is already stored.
   */
  public void clear() {
    mLstGoods.clear();
  }

  public void reset() {
    mLstGoods.clear();
    mOptionalParam = "";
  }
}
