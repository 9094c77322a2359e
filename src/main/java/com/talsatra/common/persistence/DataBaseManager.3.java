package com.talsatra.common.persistence;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.collection.SparseArrayCompat;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.communication.ticketServerInterface.responses.TicketRecipient;
import com.talsatra.common.entities.ChatMsgMetaData;
import com.talsatra.common.entities.ticket.TicketLightFieldData;
import com.talsatra.common.model.LightField;
import com.talsatra.common.persistence.tables.ChatMessagesTable;
import com.talsatra.common.persistence.tables.ImageChatMessagesRequestsTable;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;
import com.talsatra.common.persistence.tables.TicketsTable;
import com.talsatra.common.persistence.tables.mappers.ChatMessageMapper;
import com.talsatra.common.persistence.tables.mappers.ChatMessageMetaDataMapper;
import com.talsatra.common.persistence.tables.mappers.ImageChatMessageRequestMapper;
import com.talsatra.common.persistence.tables.mappers.TicketFieldsValuesMapper;
import com.talsatra.common.persistence.tables.mappers.TicketMapper;
import com.talsatra.common.persistence.tables.mappers.TicketRecipientsMapper;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.talsatra.common.quickBlox.messages.image.AnnotationUtils;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessageSendRequest;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads and writes tickets, their custom fields and chat messages through the content resolver.
 * Cursor mapping runs on one background thread, and most results are delivered on the main thread.
 */
public class DataBaseManager extends AbsDataBaseManager
{
	private final static String LOG_TAG;
	
	private final TicketMapper mTicketMapper = new TicketMapper();
	private final TicketFieldsValuesMapper mTicketFieldsValuesMapper = new TicketFieldsValuesMapper();
	private final ImageChatMessageRequestMapper mImageChatMessageRequestMapper = new ImageChatMessageRequestMapper();
	private final ChatMessageMetaDataMapper mChatMessageMetaDataMapper = new ChatMessageMetaDataMapper();
	private final ChatMessageMapper mChatMessageMapper = new ChatMessageMapper();
	private final TicketRecipientsMapper mTicketRecipientsMapper = new TicketRecipientsMapper();
	
	/**
	 * Single thread, so queued tasks run one at a time in submission order.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	
	public void getAllTickets(final IOnQueryComplete<List<Ticket>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "getAllTickets(): ");
		Uri ticketsUri = TalsatraUriMatcher.URI_TICKETS_TABLE;
		// Newest closing time first. The result is later re-sorted by last message time in
		// onGetTicketsQueryComplete.
		final String sortOrderString = TicketsTable.COLUMN_CLOSING_TIME.getColumnName() + " DESC";
		queryEntireTable(1, ticketsUri, sortOrderString, onQueryCompleteListener);
	}

	private void onGetTicketsQueryComplete(final Cursor cursor, final IOnQueryComplete<List<Ticket>> onQueryCompleteListener)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				List<Ticket> resultList = new ArrayList<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							Ticket newEntity = mTicketMapper.createEntity(cursor);
							resultList.add(newEntity);
						}
						while (cursor.moveToNext());
					}
					
					Log.d(LOG_TAG, "queryTickets(): ");
					
					// Final order is by Ticket.msLastMessageTimeComparator, not by the query's
					// closing-time order. Collections.sort is stable, so tickets that compare
					// equal keep their closing-time DESC order.
					Collections.sort(resultList, Ticket.msLastMessageTimeComparator);
					// This reads the fields table synchronously on the executor thread. It must
					// stay off the main thread.
					populateCustomFieldsHoldersWithFieldsValues(resultList, getTicketFieldsValuesSortedByTicketIdSync());
				}
				finally
				{
					// The cursor is closed before the result is posted, so listeners never see an
					// open cursor.
					cursor.close();
				}

				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}
	
	/**
	 * The listener always runs on the main looper, whatever thread posts the result.
	 */
	protected <T> void postResultOnHandler(final T result, final IOnQueryComplete<T> onQueryCompleteListener)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onQueryCompleteListener.onQueryComplete(result);
			}
		});
	}
	
	public List<TicketLightFieldData> getTicketFieldsValuesSortedByTicketIdSync()
	{
		// Rows tagged "ticket" in the fields table.
		return getCustomFieldsValuesSortedByHolderIdSync("ticket");
	}
	
	public List<TicketLightFieldData> getKnowledgeFieldsValuesSortedByItemIdSync()
	{
		return getCustomFieldsValuesSortedByHolderIdSync("snippet");
	}
	
	private List<TicketLightFieldData> getCustomFieldsValuesSortedByHolderIdSync(@TicketFieldsValuesTable.ColumnEntityType final String holderType)
	{
		Cursor cursor = null;
		
		try
		{
			ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
			Uri ticketFieldsValuesUri = TalsatraUriMatcher.URI_TICKET_FIELDS_VALUES_TABLE;
			String[] projection = new String[] {
					TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID.COLUMN_NAME,
					TicketFieldsValuesTable.COLUMN_FIELD_ID.COLUMN_NAME,
					TicketFieldsValuesTable.COLUMN_FIELD_TYPE.COLUMN_NAME,
					TicketFieldsValuesTable.COLUMN_FIELD_VALUES.COLUMN_NAME
			};
			String selection = TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_TYPE.getColumnName() + "=?";
			String[] selectionArgs = new String[] {holderType};
			// The DESC order by holder id keeps all rows of one holder adjacent.
			// populateCustomFieldsHoldersWithFieldsValues depends on that.
			String sortOrder = TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID.COLUMN_NAME + " DESC";
			cursor = contentResolver.query(ticketFieldsValuesUri, projection, selection, selectionArgs, sortOrder);
			
			if(cursor != null)
			{
				// Access the count attribute so that the number of items will be fetched from the query.
				cursor.getCount();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			cursor = null;
		}
		
		return createListOfTicketFieldsValuesFromCursorAndCloseIt(cursor);
	}
	
	/**
	 * Never returns null. A null cursor or an empty result both give an empty list. The cursor is
	 * closed before returning.
	 */
	private List<TicketLightFieldData> createListOfTicketFieldsValuesFromCursorAndCloseIt(final Cursor cursor)
	{
		if(cursor == null)
			return new ArrayList<>();
		
		List<TicketLightFieldData> resultList = null;
		
		try
		{
			if (cursor.moveToFirst())
			{
				resultList = new ArrayList<>(cursor.getCount());
				do
				{
					TicketLightFieldData newEntity = mTicketFieldsValuesMapper.createEntity(cursor, false);
					resultList.add(newEntity);
				}
				while (cursor.moveToNext());
			}
		}
		finally
		{
			if (!cursor.isClosed())
				cursor.close();
		}
		
		return resultList == null ? new ArrayList<TicketLightFieldData>() : resultList;
	}
	
	/**
	 * Only entries that implement CustomFieldsHolder are populated. Others are skipped, and the
	 * passed list is not modified.
	 */
	public void populateKnowledgeItemsWithCustomFields(final List<KnowledgeBaseEntityDB> knowledgeBaseEntityDBS)
	{
		List<CustomFieldsHolder> knowledgeItemsWithFields = new ArrayList<>();
		
		for (KnowledgeBaseEntityDB knowledgeBaseEntityDB : knowledgeBaseEntityDBS)
		{
			if (knowledgeBaseEntityDB instanceof CustomFieldsHolder)
				knowledgeItemsWithFields.add(((CustomFieldsHolder) knowledgeBaseEntityDB));
		}
		
		// Uses the "snippet" rows of the fields table.
		populateCustomFieldsHoldersWithFieldsValues(knowledgeItemsWithFields, getKnowledgeFieldsValuesSortedByItemIdSync());
	}
	
	public void populateTicketWithCustomFieldsSync(final Ticket ticket)
	{
		// A single-ticket call still loads every "ticket" field row and keeps only this ticket's
		// chunk.
		populateTicketsListWithCustomFieldsSync(Collections.singletonList(ticket));
	}
	
	public void populateTicketsListWithCustomFieldsSync(final List<Ticket> ticketsList)
	{
		populateCustomFieldsHoldersWithFieldsValues(ticketsList, getTicketFieldsValuesSortedByTicketIdSync());
	}
	
	public interface OnDBTicketPopulatedWithFieldsListener
	{
		void onTicketPopulated(Ticket ticket);
	}
	
	/**
	 * The listener is called only when the ticket is found. In the not-found case the caller gets
	 * no callback at all.
	 */
	public void getTicketWithCustomFieldsByID(final int ticketId, final OnDBTicketPopulatedWithFieldsListener listener)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				getTicketByTicketId(ticketId, new OnDBTicketFoundListener()
				{
					@Override
					public void onTicketFound(final Ticket ticketFound)
					{
						populateTicketWithCustomFieldsSync(ticketFound);
						
						//Return the ticket as soon as it is updated
						AndroidUtils.runOnUiThread(() -> listener.onTicketPopulated(ticketFound));
					}
					
					@Override
					public void onTicketNotFound()
					{
						Log.d(LOG_TAG, "onTicketNotFound(), ");
					}
				});
			}
		});
	}
	
	/**
	 * Groups field rows into one list per holder id and attaches each list to its holder. This
	 * only works if rows for the same holder are adjacent, which the DESC sort by holder id
	 * guarantees. For example, ids [7, 7, 5] with fields a, b, c give 7 → [a, b] and 5 → [c]. A
	 * holder with no rows gets null from the sparse array, so setFields may receive null. If the
	 * values list is empty, every holder gets null.
	 */
	private <T extends CustomFieldsHolder> void populateCustomFieldsHoldersWithFieldsValues(final List<T> customFieldsHoldersList, final List<TicketLightFieldData> ticketFieldsValuesSortedByTicketIdSync)
	{
		SparseArrayCompat<List<LightField>> holdersIdToFieldsHashMap = new SparseArrayCompat<>(customFieldsHoldersList.size());
		List<LightField> ticketCustomFieldsList = new ArrayList<>();
		TicketLightFieldData previousValueItem = null;
		int sortedTicketFieldsValuesCount = ticketFieldsValuesSortedByTicketIdSync.size();
		
		//Assuming the table is sorted by the holders ID, this will divide the table into chunks of fields per holder
		for(int i = 0; i < sortedTicketFieldsValuesCount; i++)
		{
			TicketLightFieldData currentValueItem = ticketFieldsValuesSortedByTicketIdSync.get(i);
			int currentHolderID = currentValueItem.getTicketOrSnippetId();
			LightField lightField = currentValueItem.getLightField();
			
			// A change of id closes the previous holder's chunk. If rows for one id were not
			// adjacent, the later chunk would replace the earlier one in the map.
			if(previousValueItem != null && previousValueItem.getTicketOrSnippetId() != currentHolderID)
			{
				holdersIdToFieldsHashMap.put(previousValueItem.getTicketOrSnippetId(), ticketCustomFieldsList);
				ticketCustomFieldsList = new ArrayList<>(); //New list for new holder
				ticketCustomFieldsList.add(lightField);
				// The last row never sees a following id change, so its chunk has to be stored
				// here. Without this the final holder would get no fields.
				if(i == sortedTicketFieldsValuesCount - 1)
					holdersIdToFieldsHashMap.put(currentHolderID, ticketCustomFieldsList);
			}
			else
			{
				ticketCustomFieldsList.add(lightField);
				if(i == sortedTicketFieldsValuesCount - 1)
					holdersIdToFieldsHashMap.put(currentHolderID, ticketCustomFieldsList);
			}
			
			previousValueItem = currentValueItem;
		}
		
		//Finally we set up the fields. Given the amount of objects, this is still more efficient than executing a query in every loop.
		for(T customFieldsHolder : customFieldsHoldersList)
		{
			customFieldsHolder.setFields(holdersIdToFieldsHashMap.get(customFieldsHolder.getHolderId()));
		}
	}

	public void insertChatMessage(ChatMsgMetaData chatMsgMetaData)
	{
		Log.d(LOG_TAG, "insertChatMessage()");

		// Empty annotation layers are stripped from image messages before storing. This changes
		// the passed message object itself.
		AbsChatMessage absChatMessageTmp = chatMsgMetaData.getAbsChatMessage();
		if(absChatMessageTmp instanceof ImageChatMessage)
			AnnotationUtils.removeEmptyLayers((ImageChatMessage) absChatMessageTmp);

		insertChatMessages(Collections.singletonList(chatMsgMetaData));
	}

	/**
	 * Inserts only when the lookup finds no row with this QB message id. An existing row is never
	 * overwritten.
	 */
	public void insertChatMessageWithoutOverridingOldRow(final ChatMsgMetaData chatMsgMetaData)
	{
		isMessageInDataBase(chatMsgMetaData.getQbMessageId(), (final Boolean messageExists) ->
		{
			if(!messageExists)
				insertChatMessage(chatMsgMetaData);
		});
	}

	/**
	 * The lookup and the update run in one transaction. If the message is missing or is not an
	 * attachment message, nothing is written, but the transaction is still marked successful. Only
	 * the message body columns are updated.
	 */
	public void updateChatMessageWithMediaUrlSync(final String qbChatMessageId, final String attachmentUrl, final String localUri)
	{
		Uri chatMessagesTableUri = TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE;
		startTransaction(chatMessagesTableUri);

		try {
			ChatMsgMetaData msg = getMessageById(qbChatMessageId);
			if(msg != null)
			{
				if(msg.getAbsChatMessage() instanceof AttachmentChatMessage)
				{
					((AttachmentChatMessage) msg.getAbsChatMessage()).setAttachmentUrl(attachmentUrl);
					((AttachmentChatMessage) msg.getAbsChatMessage()).setLocalUri(localUri);

					String selection = ChatMessagesTable.COLUMN_QB_MESSAGE_ID.getColumnName() + " = " + createColumnValueString(qbChatMessageId);
					ContentValues messageBodyContentValues = mChatMessageMapper.getMessageBodyContentValues(msg.getAbsChatMessage());
					mContentResolver.update(chatMessagesTableUri, messageBodyContentValues, selection, null);
				}
			}
			setTransactionSuccessful(chatMessagesTableUri);
		}
		finally
		{
			endTransaction(chatMessagesTableUri);
		}
	}
	
	public void insertChatMessages(List<ChatMsgMetaData> chatMessages)
	{
		insertBulkEntities(mChatMessageMapper, chatMessages, TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE);
	}
	
	/**
	 * Always deletes with update=true.
	 */
	public void deleteChatMessage(String qbMessageId)
	{
		deleteChatMessage(qbMessageId, true);
	}
	
	/**
	 * The provider receives shouldUpdate as the "update" query parameter. Rebuilding the URI from
	 * scheme, authority and path drops any query of the base URI.
	 */
	private void deleteChatMessage(String qbMessageId, boolean shouldUpdate)
	{
		String selection = ChatMessagesTable.COLUMN_QB_MESSAGE_ID.getColumnName() + " IS " + createColumnValueString(qbMessageId);
		Uri baseUri = TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE;
		Uri uri = new Uri.Builder().scheme(baseUri.getScheme()).authority(baseUri.getAuthority()).path(baseUri.getPath())
				.appendQueryParameter("update", String.valueOf(shouldUpdate))
				.build();
		deleteEntity(uri, selection);
	}

	/**
	 * The third argument is passed straight to the sync method, where it becomes the absolute
	 * unread count. -1 leaves the count unchanged.
	 */
	public void updateTicketLastMessageTimeAndUnreadMessageCountAsync(final int talsatraTicketId, final long messageSentTime,
																	  final int unreadCountIncrementValue)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				updateTicketLastMessageTimeAndUnreadMessageCountSync(talsatraTicketId, messageSentTime, unreadCountIncrementValue);
			}
		});
	}

	/**
	 * The count is written as the new stored value, not added to the old one. The URI carries
	 * update=true for the provider.
	 */
	public void updateTicketLastMessageTimeAndUnreadMessageCountSync(final int talsatraTicketId, final long messageSentTime,
																	  final int unreadMessagesCount)
	{
		Log.d(LOG_TAG, "updateTicketLastMessageTimeAndUnreadMessageCountSync() called with: ticketId = [" + talsatraTicketId + "], lastMessageTime = [" + messageSentTime + "], unreadMessageCount = [" + unreadMessagesCount + "]");
		
		ContentValues dbUpdateParams = new ContentValues();
		dbUpdateParams.put(TicketsTable.COLUMN_LAST_MESSAGE_TIME.getColumnName(), messageSentTime);
		
		if(unreadMessagesCount != -1) //-1 leaves the unread count unchanged
			dbUpdateParams.put(TicketsTable.COLUMN_UNREAD_MESSAGES_COUNT.getColumnName(), unreadMessagesCount);
		
		String selection = TicketsTable.COLUMN_FB_TICKET_ID.getColumnName() + "=?";
		String[] selectionArgs = new String[] {String.valueOf(talsatraTicketId)};
		Uri baseUri = TalsatraUriMatcher.URI_TICKETS_TABLE;
		Uri uri = new Uri.Builder().scheme(baseUri.getScheme()).authority(baseUri.getAuthority()).path(baseUri.getPath()).appendQueryParameter("update", String.valueOf(true)).build();
		mContentResolver.update(uri, dbUpdateParams, selection, selectionArgs);
	}

	public void getChatMessagesForDialog(String dialogId, IOnQueryComplete<ArrayList<AbsChatMessage>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "getChatMessagesForDialog(): dialogId: " + dialogId);
		// Deleted rows are filtered out, but control messages are kept.
		String selection = ChatMessagesTable.COLUMN_QB_DIALOG_ID.getColumnName() + "=? AND " + ChatMessagesTable.COLUMN_IS_DELETED.getColumnName() + "=0"; //ignoring deleted messages
		queryTable(2, TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, selection, new String[]{dialogId}, onQueryCompleteListener);
	}

	public void getImageMessagesForDialog(String dialogId, IOnQueryComplete<ArrayList<AbsChatMessage>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "getImageMessagesForDialog(): dialogId: " + dialogId);
		// Only non-deleted HQImage, Image and Diagram rows of the dialog match.
		String selection = ChatMessagesTable.COLUMN_QB_DIALOG_ID.getColumnName() + "=? AND " +
				ChatMessagesTable.COLUMN_TYPE.getColumnName() + "!=" + createColumnValueString(AbsChatMessage.MessageType.Control.toString()) + " AND " + //ignoring control messages
				ChatMessagesTable.COLUMN_IS_DELETED.getColumnName() + "=0 AND (" + //ignoring deleted messages
				ChatMessagesTable.COLUMN_TYPE.getColumnName() + "=" + createColumnValueString(AbsChatMessage.MessageType.HQImage.toString()) + " OR " +
				ChatMessagesTable.COLUMN_TYPE.getColumnName() + "=" + createColumnValueString(AbsChatMessage.MessageType.Image.toString()) + " OR " +
				ChatMessagesTable.COLUMN_TYPE.getColumnName() + "=" + createColumnValueString(AbsChatMessage.MessageType.Diagram.toString()) + ")";
		queryTable(2, TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, selection, new String[]{dialogId}, onQueryCompleteListener);
	}

	public void isMessageInDataBase(final String qbMessageId, final IOnQueryComplete<Boolean> onQueryCompleteListener)
	{
		queryTableByColumn(2, TalsatraUriMatcher.URI_CHAT_MESSAGES_TABLE, ChatMessagesTable.COLUMN_QB_MESSAGE_ID, qbMessageId, new IOnQueryComplete<ArrayList>()
		{
			@Override
			public void onQueryComplete(ArrayList result)
			{
				// True when at least one row matches the id.
				onQueryCompleteListener.onQueryComplete(result.size() > 0);
			}
		});
	}

	public void deleteAllRequestsForGivenMessages(List<AbsChatMessage> messagesList)
	{
		Log.d(LOG_TAG, "deleteAllRequestsForGivenMessages()");

		String selection = getRequestSelectionForGivenMessages(messagesList);
		deleteEntity(TalsatraUriMatcher.URI_IMAGE_CHAT_MESSAGES_REQUESTS_TABLE, selection);
	}

	/**
	 * Builds "(col=a OR col=b)" from the messages' QB ids. An empty collection gives an empty
	 * string.
	 */
	private <T extends AbsChatMessage> String getRequestSelectionForGivenMessages(Collection<T> messagesList)
	{
		String selection = "";

		if(messagesList.size() > 0)
		{
			selection += "(";
			for(T chatMessage : messagesList)
				selection += String.format("%s=%s", ImageChatMessagesRequestsTable.COLUMN_QB_MESSAGE_ID.getColumnName(), createColumnValueString(chatMessage.getMessageQBId())) + " OR ";

			// Drops the trailing " OR ", which is 4 characters.
			selection = selection.substring(0, selection.length() - 4);
			selection += ")";
		}

		return selection;
	}
	
	private void onGetChatMessagesQueryComplete(final Cursor cursor, IOnQueryComplete<ArrayList<AbsChatMessage>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "onGetChatMessagesQueryComplete(): ");
		
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<AbsChatMessage> resultList = new ArrayList<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							AbsChatMessage newEntity = mChatMessageMapper.createEntity(cursor);
							resultList.add(newEntity);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}
				
				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}
	
	private void onGetChatMessagesReadStateQueryComplete(final Cursor cursor, IOnQueryComplete<Map<String, Boolean>> onQueryCompleteListener)
	{
		Log.d(LOG_TAG, "onGetChatMessagesReadStateQueryComplete(): ");
		
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Boolean> resultMap = new HashMap<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							// If one message id appears in several rows, the last row read sets
							// its value.
							String messageId = cursor.getString(cursor.getColumnIndex(ChatMessagesTable.COLUMN_QB_MESSAGE_ID.getColumnName()));
							boolean isRead = cursor.getInt(cursor.getColumnIndex(ChatMessagesTable.COLUMN_IS_READ.getColumnName())) != 0;
							
							resultMap.put(messageId, isRead);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}
				
				postResultOnHandler(resultMap, onQueryCompleteListener);
			}
		});
	}
	
	private void onGetChatMessagesMetaDataQueryComplete(final Cursor cursor, IOnQueryComplete<ArrayList<ChatMsgMetaData>> onQueryCompleteListener)
	{
		// submit, unlike execute, keeps any exception thrown by run inside the returned Future,
		// which is discarded here. A mapper failure on this path is not rethrown on the executor
		// thread.
		mExecutor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<ChatMsgMetaData> resultList = new ArrayList<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							ChatMsgMetaData newEntity = mChatMessageMetaDataMapper.createEntity(cursor);
							resultList.add(newEntity);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}
				
				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}
	
	private void onGetImageChatMessagesRequestQueryComplete(final Cursor cursor, IOnQueryComplete<ArrayList<ImageChatMessageSendRequest>> onQueryCompleteListener)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<ImageChatMessageSendRequest> resultList = new ArrayList<>();

				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							ImageChatMessageSendRequest chatMessageSendRequest = mImageChatMessageRequestMapper.createEntity(cursor);
							resultList.add(chatMessageSendRequest);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}

				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}

	private void onGetTicketRecipientsQueryComplete(final Cursor cursor, IOnQueryComplete<List<TicketRecipient>> onQueryCompleteListener)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<TicketRecipient> resultList = new ArrayList<>();
				
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							TicketRecipient ticketRecipient = mTicketRecipientsMapper.createEntity(cursor);
							resultList.add(ticketRecipient);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}
				
				postResultOnHandler(resultList, onQueryCompleteListener);
			}
		});
	}
	
	/**
	 * The callback runs on the executor thread, not the main thread. If the query throws or
	 * returns a null cursor, no callback is made. Only positive unread counts are summed. With no
	 * such rows, SQL SUM yields NULL.
	 */
	public void getTicketsTotalMessagesCount(final IOnQueryComplete<Integer> onQueryComplete)
	{
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String sqlQuery = "SELECT SUM(" + TicketsTable.COLUMN_UNREAD_MESSAGES_COUNT + ") as unreadTotal FROM " + TicketsTable.getTableName() +
						" WHERE " + TicketsTable.COLUMN_UNREAD_MESSAGES_COUNT + " > 0";
				
				Cursor cursor = null;

				try
				{
					ContentResolver contentResolver = BaseTalsaTraApplication.getContext().getContentResolver();
					Uri uri = TalsatraUriMatcher.URI_TICKETS_TABLE;
					cursor = contentResolver.query(uri, null, sqlQuery, null, null);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				if(cursor == null)
					return;
				
				int totalMessagesCount = 0;
				
				if(cursor.moveToFirst())
					totalMessagesCount = cursor.getInt(cursor.getColumnIndex("unreadTotal"));
				
				if(!cursor.isClosed())
					cursor.close();
				
				onQueryComplete.onQueryComplete(totalMessagesCount);
			}
		});
	}

	public interface OnDBTicketFoundListener
	{
		void onTicketFound(Ticket ticket);

		void onTicketNotFound();
	}

}
