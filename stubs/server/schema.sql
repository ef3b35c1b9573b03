-- The stand-in's tables. Columns are named as the app's requests and parsers name them.

-- Settings of the service as a whole (one row).
create table sysset (
	ver varchar(20) default '',           -- newest Android client version (sVer)
	mustupdate varchar(10) default '',    -- '否' = the upgrade may be skipped
	firstad varchar(100) default '',      -- splash image under /sysphoto/
	adpaygoldrb varchar(10) default '',   -- '2' coins once per ad, '3' once a day
	loginpaygold int default 0,           -- coins for the first login of a day
	zfbpartner varchar(50) default '',
	wzfpartner varchar(50) default '',
	unionpartner varchar(50) default '',
	wzfappid varchar(50) default '',
	credittopayje varchar(20) default '', -- yuan paid by one coin
	credittochgje varchar(20) default '', -- yuan one coin exchanges for
	mincredittochg int default 0
);

create table seller (
	bh varchar(20) primary key,
	mc varchar(100) default '',
	name varchar(50) default '',
	phone varchar(50) default '',
	province varchar(50) default '',
	city varchar(50) default '',
	area varchar(50) default '',
	address varchar(200) default ''
);

-- Residential plots.
create table plot (
	bh varchar(20) primary key,
	mc varchar(100) default '',
	province varchar(50) default '',
	city varchar(50) default '',
	area varchar(50) default '',
	keyrb varchar(20) default '',         -- door-key kind: '', 全视通, 妙兜, 智果
	tkrb varchar(20) default '',          -- lift-key kind: '', 智果, 钥匙宝
	facerb varchar(20) default '',
	sfrz varchar(10) default '',          -- '是' = residents must be verified
	qysmart varchar(10) default '',
	qyshop varchar(10) default '',
	qyfeature varchar(10) default '',
	qyappface varchar(10) default '',
	qymjpwd varchar(10) default '',
	qytkpwd varchar(10) default '',
	qycwsb varchar(10) default '',
	qysphonekey varchar(10) default '',
	sphoneserverip varchar(100) default '',
	sphoneid varchar(50) default '',
	wyphone varchar(50) default '',       -- property office phone
	web varchar(200) default '',
	mailqj varchar(50) default '',
	tzggtitle varchar(100) default '',
	urlcard varchar(200) default '',
	urlstudy varchar(200) default '',
	urlcmcc varchar(200) default '',
	sellerbh varchar(20) default '',      -- the plot's shop
	shoprb1bh varchar(20) default '',
	shoprb1mc varchar(100) default '',
	shoprb2bh varchar(20) default '',
	shoprb2mc varchar(100) default '',
	timexsqg1 varchar(20) default '',     -- flash-sale times, hh:mm:ss
	timexsqg2 varchar(20) default '',
	opendoorgold varchar(20) default '',  -- coins of the red packet a door opened gives ('0' = none)
	opendoorgoldcs varchar(20) default '', -- such packets a user gets a day
	parkid varchar(50) default ''
);

-- Houses, bh = 'building-unit-room'.
create table house (
	plotbh varchar(20),
	bh varchar(50),
	alias varchar(100) default '',
	building varchar(20) default '',
	unit varchar(20) default '',
	room varchar(20) default '',
	name varchar(50) default '',          -- owner
	phone varchar(50) default '',         -- owner's phone
	sx varchar(20) default '',            -- 自住, 租赁
	zt varchar(20) default '',
	keyrb varchar(20) default '',
	keysn varchar(50) default '',
	unitkeyrb varchar(20) default '',
	ezvizuserid varchar(50) default '',
	ezvizuserpwd varchar(50) default '',
	wlgwid varchar(50) default '',
	wlgwpwd varchar(50) default '',
	primary key (plotbh, bh)
);

-- Accounts; bh is the login phone. plotbh/housebh is the current house.
create table mwuser (
	bh varchar(20) primary key,
	passkey varchar(50) default '',
	mc varchar(50) default '',            -- nickname
	name varchar(50) default '',          -- real name
	phone varchar(20) default '',
	rb varchar(20) default '',            -- '', 房东, 租客, 民警
	flagcheck varchar(10) default '',     -- '是' = verified
	gold int default 0,
	plotbh varchar(20) default '',
	housebh varchar(50) default '',
	quickkeyrb varchar(20) default '',
	logindate varchar(10) default ''      -- yyyy-mm-dd of the last login
);

-- Who lives in which house.
create table userhouse (
	id int auto_increment primary key,
	userbh varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	rb varchar(20) default '',            -- 业主, 家属, 租户, ...
	status varchar(20) default '',
	rqsp varchar(20) default '',          -- approval date, '' = not approved
	qysphone varchar(10) default '',
	updatetksb varchar(10) default '',    -- '是' = lift keys changed since the last download
	updatemjsb varchar(10) default ''     -- '是' = door keys changed
);

-- Adverts of a plot; adbh is the slot (AD01..), photo and fjbig are files under /adtffj/.
create table ad (
	bh varchar(20) primary key,
	plotbh varchar(20),
	adbh varchar(20) default '',
	url varchar(200) default '',
	urlrb varchar(20) default '',         -- 图片, http, 商品, 商品类别, 商家
	photo varchar(100) default '',
	fjbig varchar(100) default ''
);

-- Camera cloud accounts by phone: opened = '是' once the SMS code was confirmed.
create table ezviz (
	mobile varchar(20) primary key,
	opened varchar(10) default '',
	yzm varchar(10) default '',           -- the last SMS code issued
	accesstoken varchar(64) default ''
);

-- SMS codes the stand-in issued (it sends no SMS; the app gets the code in its reply).
create table yzm (
	phone varchar(20),
	yzm varchar(10),
	rq timestamp default current_timestamp
);

-- Gold eggs given to a user, each holding a voucher (rb 优惠券 or 礼品券) of a seller;
-- rqza is the day it was smashed ('' = still waiting), with the house it was smashed for.
create table goldegg (
	id int auto_increment primary key,
	loginbh varchar(20),
	plotbh varchar(20) default '',
	housebh varchar(50) default '',
	rb varchar(20) default '',
	mc varchar(100) default '',           -- voucher name
	cardbh varchar(20) default '',        -- voucher number
	sellerbh varchar(20) default '',
	rqfb varchar(20) default '',          -- given on
	rqend varchar(20) default '',         -- voucher valid until
	rqza varchar(20) default ''
);

-- Goods on sale; photos are files under /sailwzfj/<sellerbh>/.
create table sailwz (
	bh varchar(20) primary key,
	sellerbh varchar(20),
	mc varchar(100) default '',
	gg varchar(100) default '',
	dw varchar(20) default '',
	sx_1 varchar(50) default '',          -- variant attributes, '' = none
	sx_2 varchar(50) default '',
	buysl int default 0,                  -- sold
	yf decimal(18,2) default 0,           -- freight
	sl int default 0,                     -- in stock
	dj decimal(18,2) default 0,           -- price
	yj decimal(18,2) default 0,           -- original price, 0 = none
	bz varchar(500) default '',
	xstg varchar(10) default '否',        -- '是' = group buy
	tgdj decimal(18,2) default 0,
	tgrs int default 0,
	onsail varchar(10) default '是',
	photo varchar(100) default '',
	fzphoto1 varchar(100) default '',
	fzphoto2 varchar(100) default '',
	fzphoto3 varchar(100) default '',
	fzphoto4 varchar(100) default ''
);

-- Buyers' reviews of goods.
create table buypf (
	id int auto_increment primary key,
	wzbh varchar(20),
	rq varchar(20) default '',
	buyer varchar(50) default '',
	info varchar(500) default '',
	pfjg varchar(20) default ''           -- 好评, 中评, 差评
);

-- Rectification orders to a house; photos are files under /xgdgfj/.
create table xgdg (
	id int auto_increment primary key,
	bh varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	rq varchar(20) default '',
	xginfo varchar(500) default '',       -- the problem
	rqsl varchar(20) default '',          -- seen by the resident on, '' = not yet
	slinfo varchar(500) default '',
	rqfk varchar(20) default '',          -- handled on, '' = not yet
	fkinfo varchar(500) default '',
	status varchar(20) default '',
	photo1 varchar(100) default '',
	photo2 varchar(100) default ''
);

-- Notices of a plot; fj is an attachment under /tzggfj/.
create table tzgg (
	id int auto_increment primary key,
	bh varchar(20),
	plotbh varchar(20),
	title varchar(200) default '',
	rqzd varchar(20) default '',
	fbdw varchar(100) default '',         -- issued by
	info varchar(2000) default '',
	fj varchar(100) default '',
	flagzy varchar(10) default '否'       -- '是' = important
);

-- Community activities of a plot (社区活动).
create table sqhd (
	id int auto_increment primary key,
	bh varchar(20),
	plotbh varchar(20),
	title varchar(200) default '',
	rq varchar(50) default '',            -- when it takes place
	address varchar(200) default '',
	rqzd varchar(20) default '',          -- date made
	info varchar(2000) default ''
);

-- The modules a plot's 生活 tab offers: url1 a screen of the app or a link, icon a drawable name.
create table plotyzsjmkda (
	id int auto_increment primary key,
	plotbh varchar(20),
	mc varchar(50) default '',
	url1 varchar(200) default '',
	icon varchar(50) default '',
	adbh varchar(20) default '',          -- the ad slot the module's screen shows
	vsh int default 0                     -- order
);

-- Posters of a plot's shop home; photo is a file under /posterfj/.
create table poster (
	id int auto_increment primary key,
	plotbh varchar(20),
	urlrb varchar(20) default '',         -- 商品, 商品类别, 商家, 图片, else a link
	url varchar(200) default '',
	photo varchar(100) default '',
	fjbig varchar(100) default '',
	vsh int default 0
);

-- Goods categories of a seller; parent '' = top level; icon is a file under /wzrbfj/.
create table wzrb (
	id int auto_increment primary key,
	sellerbh varchar(20),
	parent varchar(50) default '',
	mc varchar(50) default '',
	vsh int default 0,
	icon varchar(100) default '',
	adbh varchar(20) default ''
);

-- Zhiguo (智果) door locks of a plot: building '' = a gate of the plot, else that unit's door.
create table zgdoor (
	id int auto_increment primary key,
	plotbh varchar(20),
	building varchar(20) default '',
	unit varchar(20) default '',
	lockname varchar(100) default '',
	devsn varchar(50) default '',
	devmac varchar(50) default '',
	devtype varchar(10) default '',
	ekey varchar(200) default '',
	rqend varchar(20) default '',         -- the key is valid until
	doorbh varchar(20) default '',
	rssi varchar(20) default ''           -- the weakest signal the app opens at
);

-- The "我的" tab and the screens it opens (CenterActivity), the tenant's rental tab.
alter table mwuser add column photo varchar(100) default '';      -- face photo (/featurefj/<bh>.jpg), '' = none
alter table mwuser add column yunanid varchar(50) default '';
alter table mwuser add column yunanpwd varchar(50) default '';
alter table house add column floor varchar(20) default '';
alter table house add column mz varchar(20) default '';           -- area in m²
alter table house add column hx varchar(20) default '';           -- layout, e.g. 两室一厅
alter table house add column lx varchar(20) default '';           -- kind, e.g. 住宅
alter table house add column devtype varchar(20) default '';      -- door lock kind
alter table house add column devsn varchar(50) default '';
alter table seller add column qsje numeric(18,2) default 0;       -- free delivery from this amount
alter table seller add column yfje numeric(18,2) default 0;       -- delivery fee below it
alter table goldegg add column rqsy varchar(20) default '';       -- the day the voucher was used, '' = unused

-- Rental listings of houses; serial is the listing's number (also its QR code).
create table rent (
	id int auto_increment primary key,
	serial varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	je numeric(18,2) default 0,           -- rent
	jetype varchar(10) default '',        -- per 月/季/年, '' = 月
	mzz varchar(20) default '',           -- area in m²
	lx varchar(20) default '',
	hx varchar(20) default '',
	zxjb varchar(20) default '',          -- decoration
	trait varchar(100) default '',
	bz varchar(500) default '',
	photo varchar(100) default ''         -- file under /rentfj/ (s<photo> is the thumbnail)
);

create table feedback (
	id int auto_increment primary key,
	userbh varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	bz varchar(1000),
	rq timestamp default current_timestamp
);

-- Delivery addresses; mrdz = '是' marks the default one.
create table shdz (
	id int auto_increment primary key,
	userbh varchar(20),
	name varchar(50) default '',
	phone varchar(50) default '',
	province varchar(50) default '',
	city varchar(50) default '',
	area varchar(50) default '',
	address varchar(200) default '',
	mrdz varchar(10) default '',
	photoz varchar(100) default '',
	photof varchar(100) default ''
);

-- Orders (xsdg) and their lines (xsmx). Dates are '' until the step happens.
create table xsdg (
	id int auto_increment primary key,
	bh varchar(20),
	buyerbh varchar(20),
	plotbh varchar(20) default '',
	sellerbh varchar(20),
	rqzd varchar(20) default '',
	je numeric(18,2) default 0,           -- goods
	yf numeric(18,2) default 0,           -- delivery
	amount numeric(18,2) default 0,       -- je + yf
	pay varchar(10) default '否',
	status varchar(20) default '',
	rqkd varchar(20) default '',          -- sent
	kdgs varchar(50) default '',
	kdbh varchar(50) default '',
	rqsl varchar(20) default '',          -- received
	rqjs varchar(20) default '',          -- settled
	rqpf varchar(20) default '',          -- reviewed
	tksqrq varchar(20) default '',        -- refund asked
	rqtk varchar(20) default '',          -- refunded
	flagend varchar(10) default '否',
	tgdbh varchar(20) default '',         -- group buy
	tgdstatus varchar(20) default ''
);
create table xsmx (
	id int auto_increment primary key,
	orderbh varchar(20),
	wzbh varchar(20),
	wzmc varchar(100) default '',
	gg varchar(100) default '',
	dw varchar(20) default '',
	sl int default 1,
	je numeric(18,2) default 0,
	photo varchar(100) default '',
	rqjs varchar(20) default '',
	rqpf varchar(20) default '',
	tksqrq varchar(20) default '',
	rqtk varchar(20) default ''
);

-- The coin mall: goods paid with coins (dj coins each), photo under /zfwzfj/ (s<photo> the thumbnail).
create table zfwz (
	id int auto_increment primary key,
	bh varchar(20),
	mc varchar(100) default '',
	rb varchar(50) default '',            -- category
	subrb varchar(50) default '',         -- sub-category
	gg varchar(100) default '',
	dw varchar(20) default '',
	dj int default 0,
	buysl int default 0,
	kcsl int default 0,
	photo varchar(100) default '',
	fzphoto1 varchar(100) default '',
	fzphoto2 varchar(100) default '',
	fzphoto3 varchar(100) default '',
	fzphoto4 varchar(100) default ''
);

-- Red packets a user got; rqcf = the day opened ('' = not yet), je known once opened.
create table yzbag (
	id int auto_increment primary key,
	userbh varchar(20),
	sellerbh varchar(20),
	rqzd varchar(20) default '',
	rqcf varchar(20) default '',
	je numeric(18,2) default 0
);

-- Lift keys of plots whose lift-key kind is 钥匙宝: the lifts, the houses' keys, the keys owners
-- granted to visitors' phones and the tokens issued to phones. Times are unix seconds, licenses
-- 6 lower-case hex digits.
create table ysblift (
	id int primary key,
	plotbh varchar(20),
	building varchar(20) default '',
	unit varchar(20) default '',
	liftnum varchar(20) default '',
	license varchar(6) default '',
	section int default 0
);
create table ysbkey (
	id int auto_increment primary key,
	plotbh varchar(20),
	housebh varchar(50),
	type int default 1,                   -- 100 = property key
	setup int default 0,                  -- 1 = management key
	visitorgrant int default 0,           -- 1 = may be granted to visitors
	daygrants int default 10,             -- grants allowed a day
	endtime bigint default 0,
	license varchar(6) default '',
	projectlicense varchar(6) default '',
	floorstation varchar(10) default '',  -- the floor a ride goes to
	sectionsetting int default 0
);
create table ysbgrant (
	id int auto_increment primary key,
	keyid int,
	frommobile varchar(20),
	tomobile varchar(20),
	rq varchar(10) default '',            -- day granted, yyyy-mm-dd
	endtime bigint default 0,
	remaintimes int default 10,
	enable int default 1                  -- 0 = taken back
);
create table ysbtoken (
	mobile varchar(20) primary key,
	token varchar(64)
);

-- Doors and cars (门禁记录, 车库道闸, 麦为车辆, 访客预约): the door-open log (photo1 is a path the
-- stand-in serves, e.g. /mjrzfj/x.png), the garage gates with the cards houses hold for them and
-- the gate openings, the houses' cars with their lock state, and visitors' car bookings.
create table mjrz (
	id int auto_increment primary key,
	loginbh varchar(20) default '',
	username varchar(50) default '',
	plotbh varchar(20),
	housebh varchar(50) default '',
	rq varchar(19) default '',            -- yyyy-mm-dd hh:mm:ss
	openfs varchar(20) default '',        -- how the door was opened
	devsn varchar(50) default '',
	devmc varchar(50) default '',
	devrb varchar(20) default '',         -- the door's kind (全视通: photo1 is a full URL)
	rb varchar(20) default '',            -- 大门, 单元门, 房门
	photo1 varchar(200) default ''
);
create table garagedoor (
	doorid varchar(20) primary key,
	plotbh varchar(20),
	doorname varchar(50) default '',
	physicalno varchar(20) default ''     -- the card number printed on the card
);
create table garagecard (
	plotbh varchar(20),
	housebh varchar(50),
	doorid varchar(20),
	cardid varchar(20)
);
create table garageopen (
	id int auto_increment primary key,
	doorid varchar(20),
	cardid varchar(20),
	rq timestamp default current_timestamp
);
create table cwda (
	id int auto_increment primary key,
	plotbh varchar(20),
	housebh varchar(50),
	cpzbh varchar(20),                    -- plate number
	status varchar(10) default '锁定'     -- 锁定, 解锁 (others: the car cannot be locked remotely)
);
create table ywcar (
	id int auto_increment primary key,
	bh varchar(30) default '',
	plotbh varchar(20),
	yzbh varchar(50),                     -- the house
	cpzbh varchar(20) default '',
	fkname varchar(50) default '',
	fksex varchar(4) default '',
	fkrq varchar(10) default '',          -- the day of the visit
	rqzd varchar(19) default '',          -- booked at
	mansp varchar(20) default '',         -- who approved it ('' = not yet)
	rqsp varchar(19) default '',          -- approved at
	deleteflag varchar(4) default ''      -- '是' = deleted by the owner
);

-- Houses and renting (my houses, occupants, rental listings, pickers, profiles).
alter table rent add column pz varchar(200) default '';         -- amenities: bed,air,tv,wash,net,ice,sofa,heater,hot,cabinet,cook,wc
-- Faces sent to a house's door devices (the devices' side of "send face").
create table faceset (
	id int auto_increment primary key,
	plotbh varchar(20),
	housebh varchar(50),
	userbh varchar(20),
	photo varchar(100),
	rq timestamp default current_timestamp
);
-- The server's dictionaries (户型, 租金区间, 门锁类别, ...) and the plots' own ones.
create table dict (
	id int auto_increment primary key,
	rb varchar(50),
	mc varchar(100),
	vsh int default 0
);
create table syszd (
	id int auto_increment primary key,
	plotbh varchar(20),
	rb varchar(50),
	mc varchar(100),
	vsh int default 0
);
-- People of a plot with a public profile (e.g. vote candidates); photo is a file under /personfj/.
create table person (
	id int auto_increment primary key,
	plotbh varchar(20),
	name varchar(50),
	housebh varchar(50) default '',
	sex varchar(10) default '',
	phone varchar(50) default '',
	education varchar(50) default '',
	political varchar(50) default '',
	born varchar(20) default '',
	hjdz varchar(100) default '',         -- native place
	gzdw varchar(100) default '',         -- employer
	bz varchar(500) default '',
	photo varchar(100) default ''
);

-- Doors, lifts and house locks and their keys (the 门禁 tab's screens). Lift readers (智果) of a
-- house's unit with the floors its key reaches; 全视通 video doors (building '' = a gate of the plot,
-- flagyc '1' = opened remotely through the server); 妙兜 doors; the house locks, 智果 (zgsb) and
-- 科技侠 (sciener, lockdata 'address,secret'); the temporary passwords issued; remote openings.
create table tkdoor (
	id int auto_increment primary key,
	plotbh varchar(20),
	housebh varchar(50),
	building varchar(20) default '',
	unit varchar(20) default '',
	dtbh varchar(20) default '',          -- lift number
	devsn varchar(50) default '',
	devmac varchar(50) default '',
	devtype varchar(10) default '',
	ekey varchar(200) default '',
	doorbh varchar(20) default '',
	floor varchar(256) default '',
	rqend varchar(20) default ''
);
create table spdoor (
	id int auto_increment primary key,
	plotbh varchar(20),
	building varchar(20) default '',
	unit varchar(20) default '',
	localdirectory varchar(50) default '',
	devicename varchar(100) default '',
	devdigest varchar(100) default '',
	appdigest varchar(100) default '',
	macaddress varchar(50) default '',
	rqend varchar(20) default '',
	flagyc varchar(10) default '0'
);
create table mddoor (
	id int auto_increment primary key,
	plotbh varchar(20),
	building varchar(20) default '',
	unit varchar(20) default '',
	pid varchar(20) default '',
	lockname varchar(50) default '',
	community varchar(50) default '',
	keyid varchar(500) default '',
	rqend varchar(20) default ''
);
create table zgsb (
	id int auto_increment primary key,
	plotbh varchar(20),
	housebh varchar(50),
	devname varchar(100) default '',
	devsn varchar(50) default '',
	devmac varchar(50) default '',
	ekey varchar(200) default '',
	devtype varchar(10) default ''
);
create table sciener (
	id int auto_increment primary key,
	plotbh varchar(20),
	housebh varchar(50),
	lockalias varchar(100) default '',
	lockdata varchar(500) default '',
	lockmac varchar(50) default ''
);
create table tmppwd (
	id int auto_increment primary key,
	userbh varchar(20) default '',
	plotbh varchar(20) default '',
	doorid varchar(200) default '',       -- the door(s) the password opens
	floor varchar(256) default '',
	rq varchar(10) default '',            -- the day it is valid
	pwd varchar(10) default ''
);
create table spdooropen (
	id int auto_increment primary key,
	userbh varchar(20),
	doorid varchar(50),
	rq timestamp default current_timestamp
);

-- Property services of the 生活 tab: polls, sign-ups, convenience services, parcels, phone book,
-- repairs, and the coins an ad tap pays.
alter table ad add column gold int default 0;            -- coins one paid tap of the ad gives
create table adpay (                                      -- the taps paid, by ad (dgbh) and user
	id int auto_increment primary key,
	dgbh varchar(20),
	loginbh varchar(20),
	rq varchar(10) default ''                             -- yyyy-mm-dd
);
create table sqhdbm (                                     -- sign-ups of a house for an activity
	id int auto_increment primary key,
	sqhdbh varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	bz varchar(500) default '',                           -- who comes
	rq varchar(20) default ''
);
create table vote (
	id int auto_increment primary key,
	bh varchar(20),
	plotbh varchar(20),
	title varchar(200) default '',
	status varchar(20) default '',
	rqzd varchar(20) default '',
	rqend varchar(10) default '',                         -- last day to vote, yyyy-mm-dd
	info varchar(2000) default '',
	xzsl int default 1,                                   -- options each house picks
	fj_1 varchar(100) default '',                         -- attachments under /votefj/
	fj_2 varchar(100) default '',
	fj_3 varchar(100) default ''
);
create table voteitem (                                   -- a poll's options, xh 1..20
	id int auto_increment primary key,
	votebh varchar(20),
	xh int,
	xm varchar(100) default '',
	photo varchar(100) default ''                         -- candidate photo under /votefj/
);
create table tpdg (                                       -- the houses' votes
	id int auto_increment primary key,
	votebh varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	xzxm varchar(500) default '',                         -- the options picked, comma-separated
	rq varchar(20) default ''
);
create table bmfw (                                       -- convenience services of a plot
	id int auto_increment primary key,
	plotbh varchar(20),
	title varchar(200) default '',
	info varchar(2000) default '',
	rq varchar(50) default '',                            -- when it is offered
	address varchar(200) default '',
	rqzd varchar(20) default ''
);
create table mail (                                       -- parcels waiting for a house
	id int auto_increment primary key,
	bh varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	rb varchar(20) default '',                            -- kind, e.g. 快递, 挂号信
	jsxm varchar(50) default '',                          -- addressee
	serial varchar(50) default '',                        -- tracking number
	fjdz varchar(200) default '',                         -- sent from
	kddw varchar(50) default '',                          -- carrier
	rqzd varchar(20) default '',
	rqqj varchar(20) default '',                          -- picked up on, '' = waiting
	manqj varchar(50) default '',                         -- picked up by (the house)
	flagdel varchar(10) default '否'
);
create table phonebook (
	id int auto_increment primary key,
	plotbh varchar(20),
	mc varchar(100) default '',
	phone varchar(100) default '',                        -- comma-separated numbers
	address varchar(200) default '',
	vsh int default 0
);
create table bxdg (                                       -- repair requests of a house
	id int auto_increment primary key,
	bh varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	loginbh varchar(20) default '',
	rb varchar(20) default '',                            -- 室内报修, 公共报修
	bxinfo varchar(1000) default '',
	rqzd varchar(20) default '',
	status varchar(20) default '',
	pfjg varchar(20) default '',                          -- rating, '' = not rated
	pfinfo varchar(500) default '',
	flagdel varchar(10) default '否'
);

-- Shop core: goods lists, variants, group buys, orders placed from the cart, payments.
alter table sailwz add column id int auto_increment;              -- row number the goods list reads
alter table sailwz add column rb varchar(50) default '';          -- category (a top-level wzrb mc)
alter table sailwz add column subrb varchar(50) default '';       -- sub-category
alter table sailwz add column xsqg varchar(20) default '否';      -- flash-sale session: 否, 第一场, 第二场
alter table sailwz add column sqxd varchar(10) default '否';      -- '是' = offered for community orders
alter table sysset add column paytocredit varchar(20) default ''; -- yuan paid that earn one coin
alter table xsdg add column buyermc varchar(50) default '';
alter table xsdg add column sjname varchar(50) default '';
alter table xsdg add column sjphone varchar(50) default '';
alter table xsdg add column sjaddress varchar(200) default '';
alter table xsdg add column bz varchar(500) default '';           -- the buyer's remark
alter table xsdg add column paycredit int default 0;              -- coins paid with
alter table xsdg add column paycreditje numeric(18,2) default 0;
alter table xsmx add column sx_1 varchar(50) default '';
alter table xsmx add column sx_2 varchar(50) default '';
alter table xsmx add column dj numeric(18,2) default 0;

-- Variants of goods that have sx_1 (and sx_2) names: price, group price and stock of each pair.
create table wzfz (
	id int auto_increment primary key,
	wzbh varchar(20),
	sx_1 varchar(50) default '',
	sx_2 varchar(50) default '',
	dj decimal(18,2) default 0,
	tgdj decimal(18,2) default 0,
	sl int default 0
);

-- Group buys of goods: the starter, the size (tgrs) and who joined (tgmx, the starter included).
create table tgdg (
	id int auto_increment primary key,
	bh varchar(20),
	wzbh varchar(20),
	loginbh varchar(20),
	rqstart varchar(20) default '',
	rqend varchar(20) default '',
	tgrs int default 0,
	status varchar(20) default '进行'     -- 进行, 成功, 失败
);
create table tgmx (
	id int auto_increment primary key,
	tgdbh varchar(20),
	loginbh varchar(20)
);

-- Payments asked of Alipay or WeChat: out_trade_no D<order>, H<time> (several orders, bh =
-- their list) or W<bill>; pay '是' once the provider notified the payment.
create table payment (
	id int auto_increment primary key,
	outtradeno varchar(50),
	bh varchar(500),
	je numeric(18,2) default 0,
	prepayid varchar(50) default '',
	pay varchar(10) default '否',
	rqpay varchar(20) default ''
);

-- The rest of the shop (area 15): order details, refunds, reviews, couriers, property bills,
-- complaints, coin-mall redemptions, coins for cash and red packets. Columns an order may already
-- have from the shop core are added only where missing.
alter table xsdg add column if not exists paytime varchar(20) default '';
alter table xsdg add column if not exists sjname varchar(50) default '';      -- receiver
alter table xsdg add column if not exists sjphone varchar(50) default '';
alter table xsdg add column if not exists sjaddress varchar(200) default '';
alter table xsmx add column if not exists tksqbz varchar(500) default '';     -- the buyer's refund reason
alter table xsmx add column if not exists tksprq varchar(20) default '';      -- refund approved on
alter table zfwz add column if not exists bz varchar(500) default '';

-- A courier's steps for an order (xsdg.bh); the courier and its number are on the order.
create table kdxx (
	id int auto_increment primary key,
	orderbh varchar(20),
	ftime varchar(20) default '',
	status varchar(50) default '',
	context varchar(500) default ''
);

-- Property bills of a house: sfrb 水费, 电费, 物业费, 能耗费, 维修费 ...; manjz = who paid ('' = unpaid);
-- sl/dj/mz as the bill prints them (meter readings or dates in rqstart/rqend, ysdbh the repair order).
create table sfdg (
	id int auto_increment primary key,
	bh varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	sfrb varchar(20) default '',
	rqzd varchar(20) default '',
	rqstart varchar(20) default '',
	rqend varchar(20) default '',
	sl varchar(20) default '',
	dj varchar(20) default '',
	mz varchar(20) default '',
	ysdbh varchar(20) default '',
	je numeric(18,2) default 0,
	manjz varchar(20) default '',
	flagdel varchar(10) default ''        -- '是' = deleted by the resident
);

-- Complaints of a house; photo fj under /tsdgfj/; accepted by mansl on rqsl, handled by mancl with
-- the feedback tsfk.bh = fkdbh.
create table tsdg (
	id int auto_increment primary key,
	bh varchar(20),
	plotbh varchar(20),
	housebh varchar(50),
	loginbh varchar(20) default '',
	rqzd varchar(20) default '',
	tsinfo varchar(1000) default '',
	fj varchar(100) default '',
	status varchar(20) default '',
	rqsl varchar(20) default '',
	mansl varchar(50) default '',
	slbz varchar(500) default '',
	mancl varchar(50) default '',
	fkdbh varchar(20) default '',
	flagdel varchar(10) default ''
);
create table tsfk (
	bh varchar(20) primary key,
	rq varchar(20) default '',
	fkdw varchar(50) default '',
	fkinfo varchar(1000) default ''
);

-- Coin-mall redemptions (sl x dj coins = je), shipped on rqkd.
create table zfbuy (
	id int auto_increment primary key,
	bh varchar(20),
	userbh varchar(20),
	plotbh varchar(20) default '',
	housebh varchar(50) default '',
	wzbh varchar(20),
	wzmc varchar(100) default '',
	sl int default 0,
	dj int default 0,
	je int default 0,
	rqzd varchar(20) default '',
	rqkd varchar(20) default '',
	kdgs varchar(50) default '',
	kdbh varchar(50) default '',
	sjname varchar(50) default '',
	sjphone varchar(50) default '',
	sjaddress varchar(200) default ''
);

-- Requests to exchange coins for cash, paid to an Alipay/WeChat account: approved on rqsp, paid on rqfk.
create table zfsq (
	id int auto_increment primary key,
	bh varchar(20),
	userbh varchar(20),
	plotbh varchar(20) default '',
	rqzd varchar(20) default '',
	credit int default 0,
	je numeric(18,2) default 0,
	fkrb varchar(20) default '',
	fkzh varchar(100) default '',
	rqsp varchar(20) default '',
	rqfk varchar(20) default ''
);

-- A seller's red packets: each user's packet (yzbag.redbh) gives je coins when first opened;
-- photo under /redbagfj/.
create table redbag (
	bh varchar(20) primary key,
	sellerbh varchar(20),
	photo varchar(100) default '',
	je int default 0
);
alter table yzbag add column redbh varchar(20) default '';
