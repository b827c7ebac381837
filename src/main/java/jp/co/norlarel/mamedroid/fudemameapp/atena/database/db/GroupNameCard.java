/*
 * Builds a group business card from server group JSON, carrying the member list, the signed-in
 * user's edit rights, external ids and a member count on top of the stored Group fields. fromJson
 * reads and strips the nested arrays before Gson fills the Group part, and toJSON writes them back
 * in the same shape. getAllowEditGroupServer refetches the group, copies it into this object and
 * saves it. On any failure it refreshes the access token and tries once more through
 * retry_getAllowEditGroupServer before reporting to the callback.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.util.ArrayList;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.Group;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao.GroupDao;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.ApiClient;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.UtcDate;
import jp.co.norlarel.mamedroid.fudemameapp.common.cloud.api.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNameCard extends Group {
	/**
	 * External ids parsed from the JSON array; fromJson always sets a list, possibly empty, while
	 * the constructors leave it null.
	 */
	private ArrayList<ExternalIds> externalIDs;
	/**
	 * Members from the JSON, or null when no user was signed in when it was parsed.
	 */
	public ArrayList<Users> usersArrayList;
	/**
	 * Edit rights of the signed-in user, taken from that user's entry in the members array.
	 */
	private boolean allow_edit_group;
	private boolean allow_edit_address;
	/**
	 * Member count from summary.count, 0 when absent.
	 */
	protected int count;

	public GroupNameCard() {}

	public GroupNameCard(Group group) {
		super(group);
	}

	public static GroupNameCard fromJson(JSONObject work) {
		if (work == null) return null;

		// The id key is preferred, then group_id. An empty value or the text "null" counts as
		// missing, and with both missing there is no card. Example: {"group_id":"g2"} gives
		// group_id g2. When the id key is used it is removed so Gson does not put it in the
		// Group's own id.
		String groupId = work.optString(GroupDao.Properties.Id.name, "");
		if (groupId.equals("")  || groupId.equals("null")){
			groupId = work.optString("group_id", "");
			if (groupId.equals("")  || groupId.equals("null")){
				return null;
			}
		} else {
			work.remove(GroupDao.Properties.Id.name);
		}
		GsonBuilder jsonHelper = new GsonBuilder();
		jsonHelper.disableHtmlEscaping();
		Gson jsonDeserializer = jsonHelper.create();

		JSONArray externalIds = null;
		try {
			// A missing external_ids array throws here and leaves externalIds null, which ends as
			// an empty list.
			externalIds = work.getJSONArray("external_ids");
		} catch (JSONException e) {
			e.printStackTrace();
		}


		String userId = null;
		boolean allow_edit_group = false;
		boolean allow_edit_address = false;
		ArrayList<Users> usersArrayList = null;
		try {
			userId = FudemameUserManager.getInstance().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				usersArrayList = new ArrayList<>();

				// A missing users key, or a member lacking a field, throws and ends the loop;
				// members read so far are kept. A member with an empty id is still added, without
				// id or rights.
				JSONArray jsonArray = work.getJSONArray("users");
				for (int i = 0; i < jsonArray.length(); ++i) {
					Users users = new Users();
					JSONObject user = jsonArray.getJSONObject(i);
					String id = user.getString("id");
					if (!TextUtils.isEmpty(id)){
						users.setId(id);
						users.setAllow_edit_address(user.getBoolean("allow_edit_address"));
						users.setAllow_edit_group(user.getBoolean("allow_edit_group"));
						// The case-insensitive match with the signed-in user's id decides this
						// card's two edit flags; with no match both stay false.
						if (userId.equalsIgnoreCase(id)){
							allow_edit_address = user.getBoolean("allow_edit_address");
							allow_edit_group = user.getBoolean("allow_edit_group");
						}
					}
					usersArrayList.add(users);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}



		// These nested values were already read above and are removed so Gson fills only the flat
		// Group fields.
		work.remove(GroupDao.Properties.Extendprops.name);
		work.remove(GroupDao.Properties.External_ids.name);
		work.remove(GroupDao.Properties.Users.name);

		Group group = jsonDeserializer.fromJson(work.toString(), Group.class);
		GroupNameCard groupNameCard = new GroupNameCard(group);
		groupNameCard.setAllow_edit_address(allow_edit_address);
		groupNameCard.setAllow_edit_group(allow_edit_group);
		groupNameCard.setGroup_id(groupId);
		groupNameCard.usersArrayList = usersArrayList;
		groupNameCard.externalIDs = new ArrayList<>();

		if (externalIds != null){

			try {
				for (int i = 0; i < externalIds.length(); ++i) {
					ExternalIds externalId =  ExternalIds.fromJson(externalIds.getJSONObject(i));
					if (externalId != null) {
						groupNameCard.externalIDs.add(externalId);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// count stays 0 when summary is missing.
		JSONObject jo = work.optJSONObject("summary");
		if (jo != null) groupNameCard.setCount(jo.optInt("count", 0));

		return groupNameCard;
	}

	/**
	 * Members are written once per id, keeping the first occurrence: ids A, B, A give two entries.
	 * A null list gives an empty array.
	 */
	public JSONArray usersJSON() throws JSONException {
		JSONArray users = new JSONArray();
		if (usersArrayList != null) {
			ArrayList<String> strings = new ArrayList<>();
			for (Users userss : usersArrayList) {
				if (!strings.contains(userss.getId())) {
					strings.add(userss.getId());
					users.put(userss.generater());
				}
			}
		}
		return users;
	}

	public String toJSON(){
		// Copying into a plain Group keeps the subclass fields out of Gson's output. users and
		// external_ids are then replaced with arrays built from the parsed lists. On a
		// JSONException the plain Gson text is returned.
		Group group = new Group();
		group.updateInfo(this);
		GsonBuilder jsonHelper = new GsonBuilder();
		jsonHelper.disableHtmlEscaping();
		String serialized = jsonHelper.create().toJson(group);
		String work = serialized;
		try {
			JSONObject jsonObject = new JSONObject(serialized);
			jsonObject.remove("users");
			jsonObject.put("users", usersJSON());
			if (externalIDs != null) {
				jsonObject.remove("external_ids");
				JSONArray array = new JSONArray();
				// Each entry is written back as fromJson reads it (its extId as "id"); the loop
				// stops at the first null.
				for (ExternalIds externalId : externalIDs) {
					if (externalId == null) break;
					array.put(new JSONObject().put("client_id", externalId.getClient_id())
							.put("id", externalId.getExtId()));
				}
				jsonObject.put("external_ids", array);
			}
			work = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return work;
	}

	/**
	 * Success means no error object and a non-empty result array whose first element parses to a
	 * card; that card is copied into this object and saved. Any other outcome becomes an error
	 * object, code 9001 when none was given, and leads to the retry path instead of the callback.
	 * On success the callback gets the address-edit flag and a null error.
	 */
	public void getAllowEditGroupServer(final Context mContext, final AllowGroupResponce allowGroupResponce){

		final String groupId = getGroup_id();
		ApiClient.getInstance().fetchGroup(mContext, groupId, FudemameUserManager.getInstance().getAccessToken(mContext), new ApiResponseListener() {
			@Override
			public void response(JSONArray arrayResult, JSONObject jsonObject) {
				GroupNameCard group_temp = null;
				if (jsonObject == null && arrayResult != null && arrayResult.length() > 0){
					try {
						JSONObject json = arrayResult.getJSONObject(0);
						group_temp = GroupNameCard.fromJson(json);
					} catch (JSONException e) {
						e.printStackTrace();
						jsonObject = new JSONObject();
						try {
							jsonObject.put("code", "9001");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				if (group_temp != null) {
					updateInfo(group_temp);
					FudemameUserManager.getInstance().saveGroup(mContext, group_temp);
				} else {
					if (jsonObject == null) {
						jsonObject = new JSONObject();
						try {
							jsonObject.put("code", "9001");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				if (jsonObject == null){
					boolean allowEditGroup = isAllow_edit_address();
					allowGroupResponce.response(mContext, allowEditGroup, jsonObject);
				} else {
					//グループ名刺を再取得する
					retry_getAllowEditGroupServer(mContext, allowGroupResponce);
				}
			}
		});
	}

	/**
	 * Refreshes the access token, then fetches once more with the same parsing; this time the
	 * callback is called whatever the outcome, with the address-edit flag and either null or the
	 * error object. If the refresh itself fails, the callback gets the group-edit flag and the
	 * refresh error.
	 */
	public void retry_getAllowEditGroupServer(final Context mContext, final AllowGroupResponce allowGroupResponce){
		FudemameUserManager.getInstance().refreshAccessToken(mContext, new ApiResponseListener() {
			@Override
			public void response(JSONArray arrayResult, JSONObject jsonObject) {
				if (jsonObject == null){
					String accessToken = FudemameUserManager.getInstance().getAccessToken(mContext);
					final String groupId = getGroup_id();
					ApiClient.getInstance().fetchGroup(mContext, groupId, accessToken, new ApiResponseListener() {
						@Override
						public void response(JSONArray arrayResult, JSONObject jsonObject) {
							GroupNameCard group_temp = null;
							if (jsonObject == null && arrayResult != null && arrayResult.length() > 0){
								try {
									JSONObject json = arrayResult.getJSONObject(0);
									group_temp = GroupNameCard.fromJson(json);
								} catch (JSONException e) {
									e.printStackTrace();
									jsonObject = new JSONObject();
									try {
										jsonObject.put("code", "9001");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
							}
							if (group_temp != null) {
								updateInfo(group_temp);
								FudemameUserManager.getInstance().saveGroup(mContext, group_temp);
							} else {
								if (jsonObject == null) {
									jsonObject = new JSONObject();
									try {
										jsonObject.put("code", "9001");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
							}

							boolean allowEditGroup = isAllow_edit_address();
							allowGroupResponce.response(mContext, allowEditGroup, jsonObject);
						}
					});
				} else {
					boolean allowEditGroup = isAllow_edit_group();
					allowGroupResponce.response(mContext, allowEditGroup, jsonObject);
				}
			}
		});
	}

	/**
	 * Copies the Group fields plus users, external_ids, both edit flags and count; the parsed
	 * externalIDs and usersArrayList lists are not copied.
	 */
	public void updateInfo(GroupNameCard group) {
		super.updateInfo(group);
		setUsers(group.getUsers());
		setExternal_ids(group.getExternal_ids());
		setAllow_edit_group(group.isAllow_edit_group());
		setAllow_edit_address(group.isAllow_edit_address());
		setCount(group.count);
	}

	public ArrayList<ExternalIds> getExternalIDs() {
		return externalIDs;
	}

	public void setExternalIDs(ArrayList<ExternalIds> externalIDs) {
		this.externalIDs = externalIDs;
	}

	public boolean isAllow_edit_group() {
		return allow_edit_group;
	}

	public void setAllow_edit_group(boolean allow_edit_group) {
		this.allow_edit_group = allow_edit_group;
	}

	public boolean isAllow_edit_address() {
		return allow_edit_address;
	}

	public void setAllow_edit_address(boolean allow_edit_address) {
		this.allow_edit_address = allow_edit_address;
	}

	public ArrayList<Users> getUsersArrayList() {
		return usersArrayList;
	}

	/**
	 * Parses created_at as UTC; on a parse error it returns a new UtcDate.
	 */
	public UtcDate getDateCreateAt(){
		try {
			return UtcDate.parseUtc(getCreated_at());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return new UtcDate();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}


	/**
	 * True when any external id equals addressapp, ignoring case. Requires externalIDs to be
	 * non-null, as fromJson sets it.
	 */
	public boolean isGroupNameCard(){
		boolean isGroupNameCard = false;
		for (ExternalIds externalIds : externalIDs) {
			if (externalIds != null && !TextUtils.isEmpty(externalIds.getExtId()) &&  externalIds.getExtId().equalsIgnoreCase("addressapp")){
				//アプリで作成された名刺
				isGroupNameCard = true;
			}
		}
		return isGroupNameCard;
	}

	/**
	 * False when either id is empty; otherwise a case-insensitive match of the owner id and the
	 * signed-in user id.
	 */
	public boolean isUserCreate(){
		String myId = FudemameUserManager.getInstance().getUserId();
		return !TextUtils.isEmpty(myId) && !TextUtils.isEmpty(getOwner_id()) && getOwner_id().equalsIgnoreCase(myId);

	}


	/**
	 * errJson is null on success and carries the error object otherwise.
	 */
	public interface AllowGroupResponce {
		void response(Context context, boolean allowGroup, JSONObject errJson);
	}



}
