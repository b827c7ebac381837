/*
 * Holds one DAO per table for a single session. For each table, the constructor clones the
 * DaoConfig that DaoMaster registered, gives the clone the requested identity scope, builds the
 * DAO on that clone and maps the entity class to the DAO. Because the clones belong to this
 * session alone, entities cached by one session never appear in another, and clear() empties only
 * this session's caches. The getters return the same DAO instances for the whole life of the
 * session.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;
import java.util.Objects;

public class DaoSession extends AbstractDaoSession {

    /**
     * Holds one cloned config per table. Each carries the table metadata and, after
     * initIdentityScope, this session's entity cache for that table, which clear() empties later.
     */
    private final DaoConfig addressesDaoConfig;
private final DaoConfig accountTypeDaoConfig;
private final DaoConfig contactFaceDaoConfig;
private final DaoConfig contactsDaoConfig;
private final DaoConfig contactsTagsDaoConfig;
private final DaoConfig contactSystemDaoConfig;
private final DaoConfig emailsDaoConfig;
private final DaoConfig extendpropsDaoConfig;
private final DaoConfig groupDaoConfig;
private final DaoConfig jointNamesDaoConfig;
private final DaoConfig organizationDaoConfig;
private final DaoConfig pictureExifDaoConfig;
private final DaoConfig pictureImageSizeDaoConfig;
private final DaoConfig picturesDaoConfig;
private final DaoConfig pictureSizeDaoConfig;
private final DaoConfig pictureThumbSizeDaoConfig;
private final DaoConfig tagsDaoConfig;
private final DaoConfig telephonesDaoConfig;
private final DaoConfig weburlsDaoConfig;

    /**
     * Each DAO is built once in the constructor from the matching config above and never replaced,
     * so every getter call returns the same instance.
     */
    private final AddressesDao addressesDao;
    private final AccountTypeDao accountTypeDao;
    private final ContactFaceDao contactFaceDao;
    private final ContactsDao contactsDao;
    private final ContactsTagsDao contactsTagsDao;
    private final ContactSystemDao contactSystemDao;
    private final EmailsDao emailsDao;
    private final ExtendpropsDao extendpropsDao;
    private final GroupDao groupDao;
    private final JointNamesDao jointNamesDao;
    private final OrganizationDao organizationDao;
    private final PictureExifDao pictureExifDao;
    private final PictureImageSizeDao pictureImageSizeDao;
    private final PicturesDao picturesDao;
    private final PictureSizeDao pictureSizeDao;
    private final PictureThumbSizeDao pictureThumbSizeDao;
    private final TagsDao tagsDao;
    private final TelephonesDao telephonesDao;
    private final WeburlsDao weburlsDao;

    /**
     * The type argument decides the caching: Session keeps one object per key, while None keeps no
     * cache at all. daoConfigMap must hold an entry for each of the nineteen DAO classes, as
     * DaoMaster's constructor provides, or the lookups below fail.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base session keeps this Database, and the DAOs built below use it for their
        // statements.
        super(db);

        // requireNonNull throws a NullPointerException if DaoMaster never registered this DAO
        // class; the clone keeps the identity scope set by initIdentityScope(type) local to this
        // session.
        addressesDaoConfig = Objects.requireNonNull(daoConfigMap.get(AddressesDao.class)).clone();
        addressesDaoConfig.initIdentityScope(type);

// The same lookup, clone and scope setup as above is repeated for each remaining DAO class. A key
// missing from daoConfigMap stops the constructor with a NullPointerException before any DAO is
// built.
accountTypeDaoConfig = Objects.requireNonNull(daoConfigMap.get(AccountTypeDao.class)).clone();
accountTypeDaoConfig.initIdentityScope(type);

contactFaceDaoConfig = Objects.requireNonNull(daoConfigMap.get(ContactFaceDao.class)).clone();
contactFaceDaoConfig.initIdentityScope(type);

contactsDaoConfig = Objects.requireNonNull(daoConfigMap.get(ContactsDao.class)).clone();
contactsDaoConfig.initIdentityScope(type);

contactsTagsDaoConfig = Objects.requireNonNull(daoConfigMap.get(ContactsTagsDao.class)).clone();
contactsTagsDaoConfig.initIdentityScope(type);

contactSystemDaoConfig = Objects.requireNonNull(daoConfigMap.get(ContactSystemDao.class)).clone();
contactSystemDaoConfig.initIdentityScope(type);

emailsDaoConfig = Objects.requireNonNull(daoConfigMap.get(EmailsDao.class)).clone();
emailsDaoConfig.initIdentityScope(type);

extendpropsDaoConfig = Objects.requireNonNull(daoConfigMap.get(ExtendpropsDao.class)).clone();
extendpropsDaoConfig.initIdentityScope(type);

groupDaoConfig = Objects.requireNonNull(daoConfigMap.get(GroupDao.class)).clone();
groupDaoConfig.initIdentityScope(type);

jointNamesDaoConfig = Objects.requireNonNull(daoConfigMap.get(JointNamesDao.class)).clone();
jointNamesDaoConfig.initIdentityScope(type);

organizationDaoConfig = Objects.requireNonNull(daoConfigMap.get(OrganizationDao.class)).clone();
organizationDaoConfig.initIdentityScope(type);

pictureExifDaoConfig = Objects.requireNonNull(daoConfigMap.get(PictureExifDao.class)).clone();
pictureExifDaoConfig.initIdentityScope(type);

pictureImageSizeDaoConfig = Objects.requireNonNull(daoConfigMap.get(PictureImageSizeDao.class)).clone();
pictureImageSizeDaoConfig.initIdentityScope(type);

picturesDaoConfig = Objects.requireNonNull(daoConfigMap.get(PicturesDao.class)).clone();
picturesDaoConfig.initIdentityScope(type);

pictureSizeDaoConfig = Objects.requireNonNull(daoConfigMap.get(PictureSizeDao.class)).clone();
pictureSizeDaoConfig.initIdentityScope(type);

pictureThumbSizeDaoConfig = Objects.requireNonNull(daoConfigMap.get(PictureThumbSizeDao.class)).clone();
pictureThumbSizeDaoConfig.initIdentityScope(type);

tagsDaoConfig = Objects.requireNonNull(daoConfigMap.get(TagsDao.class)).clone();
tagsDaoConfig.initIdentityScope(type);

telephonesDaoConfig = Objects.requireNonNull(daoConfigMap.get(TelephonesDao.class)).clone();
telephonesDaoConfig.initIdentityScope(type);

weburlsDaoConfig = Objects.requireNonNull(daoConfigMap.get(WeburlsDao.class)).clone();
weburlsDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its scope, because each DAO keeps the
        // config it is given. Passing this ties every DAO to this session rather than to another
        // one.
        addressesDao = new AddressesDao(addressesDaoConfig, this);
        accountTypeDao = new AccountTypeDao(accountTypeDaoConfig, this);
        contactFaceDao = new ContactFaceDao(contactFaceDaoConfig, this);
        contactsDao = new ContactsDao(contactsDaoConfig, this);
        contactsTagsDao = new ContactsTagsDao(contactsTagsDaoConfig, this);
        contactSystemDao = new ContactSystemDao(contactSystemDaoConfig, this);
        emailsDao = new EmailsDao(emailsDaoConfig, this);
        extendpropsDao = new ExtendpropsDao(extendpropsDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        jointNamesDao = new JointNamesDao(jointNamesDaoConfig, this);
        organizationDao = new OrganizationDao(organizationDaoConfig, this);
        pictureExifDao = new PictureExifDao(pictureExifDaoConfig, this);
        pictureImageSizeDao = new PictureImageSizeDao(pictureImageSizeDaoConfig, this);
        picturesDao = new PicturesDao(picturesDaoConfig, this);
        pictureSizeDao = new PictureSizeDao(pictureSizeDaoConfig, this);
        pictureThumbSizeDao = new PictureThumbSizeDao(pictureThumbSizeDaoConfig, this);
        tagsDao = new TagsDao(tagsDaoConfig, this);
        telephonesDao = new TelephonesDao(telephonesDaoConfig, this);
        weburlsDao = new WeburlsDao(weburlsDaoConfig, this);

        // registerDao maps each entity class to its DAO, so the session's generic calls, such as
        // insert(entity) or load(Class, key), find the right DAO from the object's class. An
        // entity class left out here cannot be handled through those calls.
        registerDao(Addresses.class, addressesDao);
registerDao(AccountType.class, accountTypeDao);
registerDao(ContactFace.class, contactFaceDao);
registerDao(Contacts.class, contactsDao);
registerDao(ContactsTags.class, contactsTagsDao);
registerDao(ContactSystem.class, contactSystemDao);
registerDao(Emails.class, emailsDao);
registerDao(Extendprops.class, extendpropsDao);
registerDao(Group.class, groupDao);
registerDao(JointNames.class, jointNamesDao);
registerDao(Organization.class, organizationDao);
registerDao(PictureExif.class, pictureExifDao);
registerDao(PictureImageSize.class, pictureImageSizeDao);
registerDao(Pictures.class, picturesDao);
registerDao(PictureSize.class, pictureSizeDao);
registerDao(PictureThumbSize.class, pictureThumbSizeDao);
registerDao(Tags.class, tagsDao);
registerDao(Telephones.class, telephonesDao);
registerDao(Weburls.class, weburlsDao);
    }
    
    /**
     * Clears the identity scope (cached entities) of each DAO; it touches no database rows.
     */
    public void clear() {
        // Only configs that received a scope have a cache to empty; under IdentityScopeType.None
        // these calls do nothing. For example, after contactsDao loads the same row twice the same
        // object comes back both times, but after clear() a third load builds a new object from
        // the database. Objects held from before the clear are then no longer the session's cached
        // copies.
        addressesDaoConfig.clearIdentityScope();
accountTypeDaoConfig.clearIdentityScope();
contactFaceDaoConfig.clearIdentityScope();
contactsDaoConfig.clearIdentityScope();
contactsTagsDaoConfig.clearIdentityScope();
contactSystemDaoConfig.clearIdentityScope();
emailsDaoConfig.clearIdentityScope();
extendpropsDaoConfig.clearIdentityScope();
groupDaoConfig.clearIdentityScope();
jointNamesDaoConfig.clearIdentityScope();
organizationDaoConfig.clearIdentityScope();
pictureExifDaoConfig.clearIdentityScope();
pictureImageSizeDaoConfig.clearIdentityScope();
picturesDaoConfig.clearIdentityScope();
pictureSizeDaoConfig.clearIdentityScope();
pictureThumbSizeDaoConfig.clearIdentityScope();
tagsDaoConfig.clearIdentityScope();
telephonesDaoConfig.clearIdentityScope();
weburlsDaoConfig.clearIdentityScope();
    }

    /**
     * Like every getter below, this returns the instance built in the constructor, which is bound
     * to this session's cache.
     */
    public AccountTypeDao getAccountTypeDao() {
        return accountTypeDao;
    }

    public AddressesDao getAddressesDao() {
        return addressesDao;
    }

    public ContactFaceDao getContactFaceDao() {
        return contactFaceDao;
    }

    public ContactSystemDao getContactSystemDao() {
        return contactSystemDao;
    }

    public ContactsDao getContactsDao() {
        return contactsDao;
    }

    public ContactsTagsDao getContactsTagsDao() {
        return contactsTagsDao;
    }

    public EmailsDao getEmailsDao() {
        return emailsDao;
    }

    public ExtendpropsDao getExtendpropsDao() {
        return extendpropsDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public JointNamesDao getJointNamesDao() {
        return jointNamesDao;
    }

    public OrganizationDao getOrganizationDao() {
        return organizationDao;
    }

    public PictureExifDao getPictureExifDao() {
        return pictureExifDao;
    }

    public PictureImageSizeDao getPictureImageSizeDao() {
        return pictureImageSizeDao;
    }

    public PictureSizeDao getPictureSizeDao() {
        return pictureSizeDao;
    }

    public PictureThumbSizeDao getPictureThumbSizeDao() {
        return pictureThumbSizeDao;
    }

    public PicturesDao getPicturesDao() {
        return picturesDao;
    }

    public TagsDao getTagsDao() {
        return tagsDao;
    }

    public TelephonesDao getTelephonesDao() {
        return telephonesDao;
    }

    public WeburlsDao getWeburlsDao() {
        return weburlsDao;
    }

}
