/*
 * Implements ProductDao on this database. insert writes ProductEntity rows through a prepared
 * INSERT OR REPLACE. getProductsForEntryPoint reads one EntryPoint row, then the products joined
 * through EntryPointProductXRefEntity, then all their highlights in one batched query. These reads
 * share a single transaction, so they see one state of the tables. The converter turns string
 * lists into the single TEXT values of skus and productIdsSorted and back, and CrownType is stored
 * by name, so writes and reads must use the same encoding.
 */
package com.meltarix.portal.android.inapppurchase.persistence.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meltarix.portal.android.inapppurchase.data.CrownType;
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointEntity;
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointWithProduct;
import com.meltarix.portal.android.inapppurchase.persistence.entities.HighlightEntity;
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductEntity;
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductWithDetails;
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductsDatabaseRoomConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Room-backed access to the Product table; the entry point read follows the cross references to
 * the products and their highlights in one transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductDao_Impl extends ProductDao {
  // The database that owns this DAO; every statement and transaction here runs through it.
  private final RoomDatabase __db;

  // Built once per DAO and reused for each row of every insert.
  private final EntityInsertionAdapter<ProductEntity> __insertionAdapterOfProductEntity;

  // One converter per DAO, shared by the insert binding and all cursor reads.
  private final ProductsDatabaseRoomConverter __productsDatabaseRoomConverter = new ProductsDatabaseRoomConverter();

  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProductEntity = new EntityInsertionAdapter<ProductEntity>(__db) {
      @Override
      public String createQuery() {
        // Because of OR REPLACE, a product whose productId is already stored is deleted and
        // written again. A fresh download therefore overwrites old products instead of failing on
        // the primary key.
        return "INSERT OR REPLACE INTO `Product` (`productId`,`image`,`skus`,`price`,`title`,`description`,`subscriptionPeriod`,`freeTrialPeriod`,`hidePurchaseButton`,`crownType`,`originalSkuJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductEntity value) {
        // Placeholders are numbered from 1 and follow the column list of the INSERT. Binding out
        // of order would store values in the wrong columns.
        stmt.bindString(1, value.getProductId());
        stmt.bindString(2, value.getImage());
        final String _tmp = __productsDatabaseRoomConverter.fromStringListToString(value.getSkus());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindString(4, value.getPrice());
        stmt.bindString(5, value.getTitle());
        stmt.bindString(6, value.getDescription());
        stmt.bindString(7, value.getSubscriptionPeriod());
        stmt.bindString(8, value.getFreeTrialPeriod());
        // Booleans are stored as 1 or 0 and read back as not equal to 0.
        stmt.bindLong(9, value.getHidePurchaseButton() ? 1 : 0);
        // The constant name is read back with CrownType.valueOf, so renaming a constant breaks
        // rows already stored.
        stmt.bindString(10, value.getCrownType().name());
        stmt.bindString(11, value.getOriginalSkuJson());
      }
    };
  }

  @Override
  public List<Long> insert(final List<? extends ProductEntity> products) {
    // This blocking call must not run inside a suspending transaction. The whole list is written
    // in one transaction, and the returned row ids follow list order. Example: inserting products
    // a, b and then a again returns three ids and leaves two rows, with the second a replacing the
    // first.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfProductEntity.insertAndReturnIdsList(products);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending without setTransactionSuccessful rolls back, so when a row fails, no product of the
      // list is kept.
      __db.endTransaction();
    }
  }

  // Resolves to null when no entry point row matches.
  @Override
  public Object getProductsForEntryPoint(final String entryPointId,
      final Continuation<? super EntryPointWithProduct> $completion) {
    final String _sql = "SELECT * FROM EntryPoint WHERE entryPointId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL. Because = NULL matches no row, the result is then null.
    if (entryPointId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entryPointId);
    }
    // The signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // true makes Room run the callable on its transaction dispatcher. The begin and end pair
    // inside makes the entry point, product and highlight reads one transaction.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<EntryPointWithProduct>() {
      @Override
      public EntryPointWithProduct call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Columns are looked up by name, so a missing column throws here instead of reading
            // the wrong data.
            final int _cursorIndexOfEntryPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryPointId");
            final int _cursorIndexOfPreSelectedProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "preSelectedProductId");
            final int _cursorIndexOfBestSellerProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "bestSellerProductId");
            final int _cursorIndexOfProductIdsSorted = CursorUtil.getColumnIndexOrThrow(_cursor, "productIdsSorted");
            final int _cursorIndexOfCampaign = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign");
            final int _cursorIndexOfVariant = CursorUtil.getColumnIndexOrThrow(_cursor, "variant");
            final EntryPointWithProduct _result;
            // entryPointId is the primary key, so at most one row matches and only the first is
            // read.
            if (_cursor.moveToFirst()) {
              final EntryPointEntity _tmpEntryPointEntity = new EntryPointEntity(
                  _cursor.getString(_cursorIndexOfEntryPointId),
                  _cursor.getString(_cursorIndexOfPreSelectedProductId),
                  _cursor.getString(_cursorIndexOfBestSellerProductId),
                  __productsDatabaseRoomConverter.fromStringToStringList(_cursor.getString(_cursorIndexOfProductIdsSorted)),
                  _cursor.getString(_cursorIndexOfCampaign),
                  _cursor.getString(_cursorIndexOfVariant));
              // Products are fetched for the id stored in the row that was found.
              final ArrayList<ProductWithDetails> _tmpProductList = __fetchRelationshipProductWithDetails(_tmpEntryPointEntity.getEntryPointId());
              _result = new EntryPointWithProduct(_tmpEntryPointEntity, _tmpProductList);
            } else {
              _result = null;
            }
            // Marked successful even when no row matched. Nothing was written, so the end state is
            // the same either way.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor and the pooled statement are released on every path, including after
            // exceptions.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty because this DAO constructs its converter itself instead of asking the database for
    // one.
    return Collections.emptyList();
  }

  // Returns one ProductWithDetails per product joined to the entry point _key, each with its
  // highlights. An entry point without cross references gives an empty list, and the INNER JOIN
  // drops cross references to missing products.
  private ArrayList<ProductWithDetails> __fetchRelationshipProductWithDetails(final String _key) {
    final ArrayList<ProductWithDetails> _result = new ArrayList<ProductWithDetails>();
    // There is no ORDER BY, so products come back in whatever order SQLite returns. The composite
    // key on the cross reference table lists each product at most once.
    final String _sql = "SELECT `Product`.* FROM `EntryPointProductXRefEntity` AS _junction INNER JOIN `Product` ON (_junction.`productId` = `Product`.`productId`) WHERE _junction.`entryPointId` IN (?)";
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
    _stmt.bindString(1, _key);
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfSkus = CursorUtil.getColumnIndexOrThrow(_cursor, "skus");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSubscriptionPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionPeriod");
      final int _cursorIndexOfFreeTrialPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "freeTrialPeriod");
      final int _cursorIndexOfHidePurchaseButton = CursorUtil.getColumnIndexOrThrow(_cursor, "hidePurchaseButton");
      final int _cursorIndexOfCrownType = CursorUtil.getColumnIndexOrThrow(_cursor, "crownType");
      final int _cursorIndexOfOriginalSkuJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalSkuJson");
      // getCount only sizes the list; the rows are read in one pass.
      final ArrayList<ProductEntity> _products = new ArrayList<ProductEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _products.add(new ProductEntity(
            _cursor.getString(_cursorIndexOfProductId),
            _cursor.getString(_cursorIndexOfImage),
            __productsDatabaseRoomConverter.fromStringToStringList(_cursor.getString(_cursorIndexOfSkus)),
            _cursor.getString(_cursorIndexOfPrice),
            _cursor.getString(_cursorIndexOfTitle),
            _cursor.getString(_cursorIndexOfDescription),
            _cursor.getString(_cursorIndexOfSubscriptionPeriod),
            _cursor.getString(_cursorIndexOfFreeTrialPeriod),
            _cursor.getInt(_cursorIndexOfHidePurchaseButton) != 0,
            CrownType.valueOf(_cursor.getString(_cursorIndexOfCrownType)),
            _cursor.getString(_cursorIndexOfOriginalSkuJson)));
      }
      // Every product gets an empty list first, so a product without highlights ends with an empty
      // list rather than null. Example: for products A and B where only A has two highlight rows,
      // A gets a list of two and B an empty list.
      final ArrayMap<String, ArrayList<HighlightEntity>> _highlights = new ArrayMap<String, ArrayList<HighlightEntity>>();
      for (ProductEntity _product : _products) {
        _highlights.put(_product.getProductId(), new ArrayList<HighlightEntity>());
      }
      // Fills the lists in place, before the loop below pairs each product with its list.
      __fetchRelationshipProductHighlights(_highlights);
      for (ProductEntity _product : _products) {
        _result.add(new ProductWithDetails(_product, _highlights.get(_product.getProductId())));
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Reads the highlights of all keys in _map with one query and appends each row to its product's
  // list. An empty map returns at once, which also avoids an IN clause with no placeholders.
  private void __fetchRelationshipProductHighlights(final ArrayMap<String, ArrayList<HighlightEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`productId`,`text`,`type` FROM `ProductHighlights` WHERE `productId` IN (");
    final int _inputSize = _map.size();
    // Adds one placeholder per product id, bound in keySet order below. Three ids yield IN (?,?,?)
    // with arguments 1 to 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (String _item : _map.keySet()) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // The indexes 0 to 3 read below follow the SELECT column order: id, productId, text, type.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      while (_cursor.moveToNext()) {
        final ArrayList<HighlightEntity> _tmpRelation = _map.get(_cursor.getString(1));
        // A row whose productId is not a key of the map is skipped.
        if (_tmpRelation != null) {
          _tmpRelation.add(new HighlightEntity(_cursor.getLong(0), _cursor.getString(1), _cursor.getString(2), _cursor.getInt(3)));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }
}
