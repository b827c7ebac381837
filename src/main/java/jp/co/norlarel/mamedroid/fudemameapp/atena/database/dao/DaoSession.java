package jp.co.norlarel.mamedroid.fudemameapp.atena.database.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.Objects;

/**
 * Holds one DAO per entity, each built from its own cloned config so that sessions do not share
 * per-session state.
 */
public class DaoSession extends e.a.a.c_2 {

    private final e.a.a.j.a_2 addressesDaoConfig;
private final e.a.a.j.a_2 accountTypeDaoConfig;
private final e.a.a.j.a_2 contactFaceDaoConfig;
private final e.a.a.j.a_2 contactsDaoConfig;
private final e.a.a.j.a_2 contactsTagsDaoConfig;
private final e.a.a.j.a_2 contactSystemDaoConfig;
private final e.a.a.j.a_2 emailsDaoConfig;
private final e.a.a.j.a_2 extendpropsDaoConfig;
private final e.a.a.j.a_2 groupDaoConfig;
private final e.a.a.j.a_2 jointNamesDaoConfig;
private final e.a.a.j.a_2 organizationDaoConfig;
private final e.a.a.j.a_2 pictureExifDaoConfig;
private final e.a.a.j.a_2 pictureImageSizeDaoConfig;
private final e.a.a.j.a_2 picturesDaoConfig;
private final e.a.a.j.a_2 pictureSizeDaoConfig;
private final e.a.a.j.a_2 pictureThumbSizeDaoConfig;
private final e.a.a.j.a_2 tagsDaoConfig;
private final e.a.a.j.a_2 telephonesDaoConfig;
private final e.a.a.j.a_2 weburlsDaoConfig;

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

    public DaoSession(SQLiteDatabase db, e.a.a.i.d_2 type, Map<Class<? extends e.a.a.a_2<?, ?>>, e.a.a.j.a_2> daoConfigMap) {
        super(db);

        // requireNonNull throws a NullPointerException if DaoMaster never registered this DAO
        // class; the clone keeps the setting from a(type) local to this session.
        addressesDaoConfig = Objects.requireNonNull(daoConfigMap.get(AddressesDao.class)).clone();
        addressesDaoConfig.a(type);

accountTypeDaoConfig = Objects.requireNonNull(daoConfigMap.get(AccountTypeDao.class)).clone();
accountTypeDaoConfig.a(type);

contactFaceDaoConfig = Objects.requireNonNull(daoConfigMap.get(ContactFaceDao.class)).clone();
contactFaceDaoConfig.a(type);

contactsDaoConfig = Objects.requireNonNull(daoConfigMap.get(ContactsDao.class)).clone();
contactsDaoConfig.a(type);

contactsTagsDaoConfig = Objects.requireNonNull(daoConfigMap.get(ContactsTagsDao.class)).clone();
contactsTagsDaoConfig.a(type);

contactSystemDaoConfig = Objects.requireNonNull(daoConfigMap.get(ContactSystemDao.class)).clone();
contactSystemDaoConfig.a(type);

emailsDaoConfig = Objects.requireNonNull(daoConfigMap.get(EmailsDao.class)).clone();
emailsDaoConfig.a(type);

extendpropsDaoConfig = Objects.requireNonNull(daoConfigMap.get(ExtendpropsDao.class)).clone();
extendpropsDaoConfig.a(type);

groupDaoConfig = Objects.requireNonNull(daoConfigMap.get(GroupDao.class)).clone();
groupDaoConfig.a(type);

jointNamesDaoConfig = Objects.requireNonNull(daoConfigMap.get(JointNamesDao.class)).clone();
jointNamesDaoConfig.a(type);

organizationDaoConfig = Objects.requireNonNull(daoConfigMap.get(OrganizationDao.class)).clone();
organizationDaoConfig.a(type);

pictureExifDaoConfig = Objects.requireNonNull(daoConfigMap.get(PictureExifDao.class)).clone();
pictureExifDaoConfig.a(type);

pictureImageSizeDaoConfig = Objects.requireNonNull(daoConfigMap.get(PictureImageSizeDao.class)).clone();
pictureImageSizeDaoConfig.a(type);

picturesDaoConfig = Objects.requireNonNull(daoConfigMap.get(PicturesDao.class)).clone();
picturesDaoConfig.a(type);

pictureSizeDaoConfig = Objects.requireNonNull(daoConfigMap.get(PictureSizeDao.class)).clone();
pictureSizeDaoConfig.a(type);

pictureThumbSizeDaoConfig = Objects.requireNonNull(daoConfigMap.get(PictureThumbSizeDao.class)).clone();
pictureThumbSizeDaoConfig.a(type);

tagsDaoConfig = Objects.requireNonNull(daoConfigMap.get(TagsDao.class)).clone();
tagsDaoConfig.a(type);

telephonesDaoConfig = Objects.requireNonNull(daoConfigMap.get(TelephonesDao.class)).clone();
telephonesDaoConfig.a(type);

weburlsDaoConfig = Objects.requireNonNull(daoConfigMap.get(WeburlsDao.class)).clone();
weburlsDaoConfig.a(type);

        // DAOs are built only after every config is set up, and each gets this session so it can
        // reach the others.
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

        // Maps each entity class to its DAO for the base session's entity-based operations; an
        // entity left out here cannot be handled through those generic calls.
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
     * Clears whatever each config's a() returns, one per DAO; it touches no database rows.
     */
    public void clear() {
        addressesDaoConfig.a().clear();
accountTypeDaoConfig.a().clear();
contactFaceDaoConfig.a().clear();
contactsDaoConfig.a().clear();
contactsTagsDaoConfig.a().clear();
contactSystemDaoConfig.a().clear();
emailsDaoConfig.a().clear();
extendpropsDaoConfig.a().clear();
groupDaoConfig.a().clear();
jointNamesDaoConfig.a().clear();
organizationDaoConfig.a().clear();
pictureExifDaoConfig.a().clear();
pictureImageSizeDaoConfig.a().clear();
picturesDaoConfig.a().clear();
pictureSizeDaoConfig.a().clear();
pictureThumbSizeDaoConfig.a().clear();
tagsDaoConfig.a().clear();
telephonesDaoConfig.a().clear();
weburlsDaoConfig.a().clear();
    }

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
