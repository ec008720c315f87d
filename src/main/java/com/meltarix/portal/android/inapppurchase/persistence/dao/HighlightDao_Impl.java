package com.meltarix.portal.android.inapppurchase.persistence.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meltarix.portal.android.inapppurchase.persistence.entities.HighlightEntity;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HighlightDao_Impl extends HighlightDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HighlightEntity> __insertionAdapterOfHighlightEntity;

  public HighlightDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHighlightEntity = new EntityInsertionAdapter<HighlightEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so that SQLite assigns a new row id. For example, id 0
        // inserts as a fresh row, while id 7 inserts as row 7 or replaces row 7 if it already
        // exists.
        return "INSERT OR REPLACE INTO `ProductHighlights` (`id`,`productId`,`text`,`type`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HighlightEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductId());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        stmt.bindLong(4, value.getType());
      }
    };
    new EntityDeletionOrUpdateAdapter<HighlightEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ProductHighlights` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HighlightEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The id is bound twice: position 1 sets it and position 5 selects the row to change.
    new EntityDeletionOrUpdateAdapter<HighlightEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ProductHighlights` SET `id` = ?,`productId` = ?,`text` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HighlightEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductId());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getId());
      }
    };
  }

  // The whole list is written in one transaction, so a failure part way through keeps none of it.
  // The result holds the row id given to each highlight.
  @Override
  public List<Long> insert(final List<? extends HighlightEntity> highlights) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfHighlightEntity.insertAndReturnIdsList(highlights);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
