insert into sysset (ver, mustupdate, firstad, adpaygoldrb, loginpaygold, credittopayje, credittochgje, mincredittochg)
values ('3.25', '否', 'first.png', '2', 2, '0.01', '0.01', 100);

insert into seller (bh, mc, name, phone, province, city, area, address)
values ('S0001', '示例社区超市', '李四', '13800000009', '浙江省', '杭州市', '西湖区', '示例路1号');

insert into plot (bh, mc, province, city, area, sfrz, qysmart, qyshop, qyfeature, qyappface, qymjpwd, qytkpwd,
	qycwsb, qysphonekey, wyphone, tzggtitle, sellerbh, shoprb1bh, shoprb1mc, timexsqg1, timexsqg2,
	opendoorgold, opendoorgoldcs)
values ('100001', '示例花园', '浙江省', '杭州市', '西湖区', '否', '否', '是', '否', '否', '是', '是',
	'否', '否', '0571-88880000', '通知公告', 'S0001', 'S0001', '社区超市', '10:00:00', '20:00:00',
	'0', '0');

insert into house (plotbh, bh, alias, building, unit, room, name, phone, sx, zt)
values ('100001', '1-1-101', '1幢1单元101室', '1', '1', '101', '张三', '13800000001', '自住', '正常');

insert into mwuser (bh, passkey, mc, name, phone, flagcheck, gold, plotbh, housebh)
values ('13800000001', '123456', '小张', '张三', '13800000001', '是', 100, '100001', '1-1-101');

insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone, updatetksb, updatemjsb)
values ('13800000001', '100001', '1-1-101', '业主', '正常', '2024-01-01', '否', '否', '否');

insert into ad (bh, plotbh, adbh, urlrb, photo, fjbig) values ('1', '100001', 'AD01', '图片', 'ad01.png', 'ad01.png');
insert into ad (bh, plotbh, adbh, urlrb, photo, fjbig) values ('2', '100001', 'AD05', '图片', 'ad01.png', 'ad01.png');

insert into ezviz (mobile, opened) values ('13800000001', '是');

-- A family member of house 1-1-101 with a gold egg to smash, and a user without a house.
insert into mwuser (bh, passkey, mc, name, phone, flagcheck, gold, plotbh, housebh)
values ('13800000021', '123456', '小李', '李梅', '13800000021', '是', 0, '100001', '1-1-101');
insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone, updatetksb, updatemjsb)
values ('13800000021', '100001', '1-1-101', '家属', '正常', '2024-01-01', '否', '否', '否');
insert into goldegg (loginbh, rb, mc, cardbh, sellerbh, rqfb, rqend)
values ('13800000021', '优惠券', '满50减10元', 'C0001', 'S0001', '2024-01-01', '2099-12-31');
insert into mwuser (bh, passkey, mc, name, phone) values ('13800000031', '123456', '小赵', '赵六', '13800000031');

insert into sailwz (bh, sellerbh, mc, gg, dw, buysl, yf, sl, dj, yj, bz, photo)
values ('W0001', 'S0001', '东北大米', '5kg/袋', '袋', 12, 0, 100, 49.90, 59.90, '当季新米', 'w0001.png');
insert into buypf (wzbh, rq, buyer, info, pfjg) values ('W0001', '2024-01-05', '小张', '米很香', '好评');

insert into xgdg (bh, plotbh, housebh, rq, xginfo, status)
values ('X0001', '100001', '1-1-101', '2024-01-10', '阳台堆放杂物，请于7日内清理', '待查看');

-- A second plot with smart home (a gateway in stubs/resources/gateway/gateways.json, cameras) and
-- Zhiguo door locks; its owner 13800000002/123456.
insert into plot (bh, mc, province, city, area, keyrb, sfrz, qysmart, qyshop, qyfeature, qyappface, qymjpwd, qytkpwd,
	qycwsb, qysphonekey, wyphone, tzggtitle, sellerbh, shoprb1bh, shoprb1mc, opendoorgold, opendoorgoldcs)
values ('100002', '智慧家园', '浙江省', '杭州市', '滨江区', '智果', '否', '是', '是', '否', '否', '否', '否',
	'否', '否', '0571-88880002', '通知公告', 'S0001', 'S0001', '社区超市', '0', '0');

insert into house (plotbh, bh, alias, building, unit, room, name, phone, sx, zt, unitkeyrb, ezvizuserid, wlgwid, wlgwpwd)
values ('100002', '2-1-301', '2幢1单元301室', '2', '1', '301', '王五', '13800000002', '自住', '正常', '智果',
	'13800000002', '50A2B3C4D5E6', '888888');

insert into mwuser (bh, passkey, mc, name, phone, flagcheck, gold, plotbh, housebh)
values ('13800000002', '123456', '小王', '王五', '13800000002', '是', 50, '100002', '2-1-301');

insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone, updatetksb, updatemjsb)
values ('13800000002', '100002', '2-1-301', '业主', '正常', '2024-01-01', '否', '否', '否');

insert into ezviz (mobile, opened) values ('13800000002', '是');

insert into ad (bh, plotbh, adbh, urlrb, photo, fjbig) values ('3', '100002', 'AD11', '图片', 'ad01.png', 'ad01.png');
insert into ad (bh, plotbh, adbh, urlrb, url, photo) values ('4', '100001', 'AD09', '商品类别', '蔬菜', 'ad01.png');

insert into tzgg (bh, plotbh, title, flagzy, fbdw, rqzd, info) values
	('T001', '100001', '小区停水通知', '是', '物业服务中心', '2024-05-20', '5月22日9:00-12:00小区停水检修。'),
	('T002', '100001', '端午节放假安排', '否', '物业服务中心', '2024-05-18', '物业服务中心端午节期间正常值班。');

insert into sqhd (bh, plotbh, title, rq, address, rqzd, info) values
	('H001', '100001', '亲子运动会', '2024-06-01 09:00', '小区中心广场', '2024-05-15', '欢迎业主带孩子参加。'),
	('H002', '100001', '义诊进社区', '2024-06-08 14:00', '会所一楼', '2024-05-16', '社区医院医生免费义诊。');

insert into plotyzsjmkda (plotbh, mc, url1, icon, adbh, vsh) values
	('100001', '通知公告', 'TzggActivity', 'tzgg', 'AD15', 1),
	('100001', '社区活动', 'SqhdActivity', 'sqhdyellow', 'AD16', 2),
	('100001', '快递通知', 'MailActivity', 'mail', 'AD17', 3),
	('100001', '物业缴费', 'SfdgActivity', 'sfdg', 'AD18', 4);

insert into poster (plotbh, urlrb, url, photo, fjbig, vsh) values
	('100001', '商品类别', '蔬菜', 'poster1.png', '', 1),
	('100001', '图片', '', 'poster2.png', 'poster2.png', 2);

insert into wzrb (sellerbh, parent, mc, vsh, icon, adbh) values
	('S0001', '', '蔬菜', 1, 'shucai.png', 'AD21'),
	('S0001', '', '水果', 2, 'shuiguo.png', 'AD22');

insert into zgdoor (plotbh, building, unit, lockname, devsn, devmac, devtype, ekey, rqend, doorbh, rssi) values
	('100002', '', '', '东大门', 'ZG00000001', 'C8:FD:19:00:00:01', '2', '3A5F0C21', '2030-12-31', 'D001', '-80'),
	('100002', '2', '1', '2幢1单元门', 'ZG00000002', 'C8:FD:19:00:00:02', '2', '7B1E9D40', '2030-12-31', 'D002', '-80'),
	('100002', '3', '1', '3幢1单元门', 'ZG00000003', 'C8:FD:19:00:00:03', '2', '55C0A7E2', '2030-12-31', 'D003', '-80');

-- 我的 and the rentals: 13800000012 lets house 1-1-102 and 13800000013 rents it; a second rental in plot 100003.
update plot set qyappface='是' where bh='100001';
update house set floor='1', mz='89', hx='三室一厅', lx='住宅' where plotbh='100001' and bh='1-1-101';
update seller set qsje=99, yfje=10 where bh='S0001';
insert into plot (bh, mc, province, city, area) values ('100003', '示例新村', '浙江省', '杭州市', '拱墅区');
insert into house (plotbh, bh, alias, building, unit, room, name, phone, sx, zt, keyrb, floor, mz, hx, lx)
values ('100001', '1-1-102', '1幢1单元102室', '1', '1', '102', '李四', '13800000012', '租赁', '正常', '智果', '1', '60', '两室一厅', '住宅');
insert into house (plotbh, bh, alias, building, unit, room, name, phone, sx, zt, floor, mz, hx, lx)
values ('100003', '2-1-201', '2幢1单元201室', '2', '1', '201', '赵六', '13800000006', '租赁', '正常', '2', '45', '一室一厅', '住宅');
insert into mwuser (bh, passkey, mc, name, phone, flagcheck, plotbh, housebh)
values ('13800000012', '123456', '房东李', '李四', '13800000012', '是', '100001', '1-1-102');
insert into mwuser (bh, passkey, mc, name, phone, rb, flagcheck, plotbh, housebh)
values ('13800000013', '123456', '租客孙', '孙七', '13800000013', '租客', '是', '100001', '1-1-102');
insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone)
values ('13800000012', '100001', '1-1-102', '业主', '正常', '2024-01-01', '否');
insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone)
values ('13800000013', '100001', '1-1-102', '租户', '正常', '2024-03-01', '否');
insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone)
values ('13800000001', '100001', '1-1-102', '家属', '待审核', '', '否');

insert into rent (serial, plotbh, housebh, je, jetype, mzz, lx, hx, zxjb, trait, bz, photo)
values ('R0001', '100001', '1-1-102', 2500, '月', '60', '住宅', '两室一厅', '精装', '近地铁', '拎包入住', 'r0001.png');
insert into rent (serial, plotbh, housebh, je, jetype, mzz, lx, hx, zxjb, trait, bz, photo)
values ('R0002', '100003', '2-1-201', 1500, '月', '45', '住宅', '一室一厅', '简装', '', '', 'r0002.png');

insert into shdz (userbh, name, phone, province, city, area, address, mrdz)
values ('13800000001', '张三', '13800000001', '浙江省', '杭州市', '西湖区', '示例花园1幢1单元101室', '是');

insert into xsdg (bh, buyerbh, plotbh, sellerbh, rqzd, je, yf, amount, pay, status)
values ('D0001', '13800000001', '100001', 'S0001', '2024-05-01 10:00:00', 49.90, 10, 59.90, '否', '待付款');
insert into xsdg (bh, buyerbh, plotbh, sellerbh, rqzd, je, yf, amount, pay, status, rqkd, kdgs, kdbh)
values ('D0002', '13800000001', '100001', 'S0001', '2024-04-01 09:00:00', 138.00, 0, 138.00, '是', '已发货', '2024-04-02', '示例快递', 'K0001');
insert into xsmx (orderbh, wzbh, wzmc, gg, dw, sl, je, photo) values ('D0001', 'W0001', '东北大米', '5kg/袋', '袋', 1, 49.90, 'w0001.png');
insert into xsmx (orderbh, wzbh, wzmc, gg, dw, sl, je, photo) values ('D0002', 'W0002', '食用油', '5L', '桶', 2, 138.00, 'w0002.png');

insert into wzrb (sellerbh, parent, mc, vsh) values ('sysseller', '', '日用', 1);
insert into wzrb (sellerbh, parent, mc, vsh) values ('sysseller', '', '食品', 2);
insert into wzrb (sellerbh, parent, mc, vsh) values ('sysseller', '日用', '洗护', 1);
insert into zfwz (bh, mc, rb, subrb, gg, dw, dj, buysl, kcsl, photo) values ('Z0001', '毛巾', '日用', '洗护', '70x140', '条', 50, 3, 20, 'z0001.png');
insert into zfwz (bh, mc, rb, gg, dw, dj, buysl, kcsl, photo) values ('Z0002', '饼干', '食品', '200g', '盒', 30, 8, 50, 'z0002.png');

-- vouchers of eggs 13800000001 smashed
insert into goldegg (loginbh, plotbh, housebh, rb, mc, cardbh, sellerbh, rqfb, rqend, rqza)
values ('13800000001', '100001', '1-1-101', '优惠券', '满50减10', 'C0101', 'S0001', '2024-05-01', '2099-12-31', '2024-05-01');
insert into goldegg (loginbh, plotbh, housebh, rb, mc, cardbh, sellerbh, rqfb, rqend, rqza)
values ('13800000001', '100001', '1-1-101', '礼品券', '鸡蛋一盒', 'C0102', 'S0001', '2024-05-02', '2099-12-31', '2024-05-02');

insert into yzbag (userbh, sellerbh, rqzd, rqcf, je) values ('13800000001', 'S0001', '2024-05-02 08:00:00', '2024-05-02', 1.88);
insert into yzbag (userbh, sellerbh, rqzd) values ('13800000001', 'S0001', '2024-05-03 08:00:00');

-- Plot 100001's lifts take 钥匙宝 keys: house 1-1-101 has a key to the 1st floor by lift 1 of its unit.
update plot set tkrb='钥匙宝' where bh='100001';
insert into ysblift (id, plotbh, building, unit, liftnum, license, section) values (1, '100001', '1', '1', '1号梯', '5a0c3e', 1);
insert into ysbkey (plotbh, housebh, type, visitorgrant, endtime, license, projectlicense, floorstation)
values ('100001', '1-1-101', 1, 1, 4102401600, '3b9d21', 'c47a10', '1');

-- Doors and cars of house 2-1-301 in plot 100002 (13800000002), reached from the 生活 tab's modules,
-- and opening the camera service and adding cameras there.
insert into plotyzsjmkda (plotbh, mc, url1, icon, adbh, vsh) values
	('100002', '门禁记录', 'MjrzActivity', 'card', 'AD31', 11),
	('100002', '车库道闸', 'GarageActivity', 'card', 'AD32', 12),
	('100002', '麦为车辆', 'CwsbActivity', 'card', 'AD33', 13),
	('100002', '访客预约', 'YwcarActivity', 'card', 'AD34', 14),
	('100002', '开通萤石云', 'RegezvizActivity', 'card', 'AD35', 15),
	('100002', '添加萤石设备', 'AddEzvizActivity', 'card', 'AD36', 16);
insert into mjrz (loginbh, username, plotbh, housebh, rq, openfs, devsn, devmc, devrb, rb, photo1) values
	('13800000002', '王五', '100002', '2-1-301', '2024-05-01 08:10:00', '蓝牙开门', 'ZG00000001', '东大门', '智果', '大门', '/mjrzfj/m0001.png'),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-01 18:30:00', '蓝牙开门', 'ZG00000002', '2幢1单元门', '智果', '单元门', ''),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-02 08:05:00', '蓝牙开门', 'ZG00000001', '东大门', '智果', '大门', ''),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-02 19:00:00', '蓝牙开门', 'ZG00000002', '2幢1单元门', '智果', '单元门', ''),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-03 08:00:00', '蓝牙开门', 'ZG00000001', '东大门', '智果', '大门', ''),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-03 18:45:00', '蓝牙开门', 'ZG00000002', '2幢1单元门', '智果', '单元门', ''),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-04 09:20:00', '蓝牙开门', 'ZG00000001', '东大门', '智果', '大门', ''),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-04 20:10:00', '蓝牙开门', 'ZG00000002', '2幢1单元门', '智果', '单元门', ''),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-05 07:55:00', '蓝牙开门', 'ZG00000001', '东大门', '智果', '大门', ''),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-05 18:20:00', '蓝牙开门', 'ZG00000002', '2幢1单元门', '智果', '单元门', ''),
	('13800000002', '王五', '100002', '2-1-301', '2024-05-06 08:15:00', '蓝牙开门', 'ZG00000001', '东大门', '智果', '大门', ''),
	('13800000002', '王小明', '100002', '2-1-301', '2024-05-06 16:40:00', '临时密码', 'ZG00000002', '2幢1单元门', '智果', '单元门', '');
insert into garagedoor (doorid, plotbh, doorname, physicalno) values
	('G01', '100002', '地下车库入口', '0001'),
	('G02', '100002', '地下车库出口', '0002'),
	('G03', '100002', '3号楼车库', '0003');
insert into garagecard (plotbh, housebh, doorid, cardid) values
	('100002', '2-1-301', 'G01', 'C2130101'),
	('100002', '2-1-301', 'G02', 'C2130102');
insert into cwda (plotbh, housebh, cpzbh, status) values
	('100002', '2-1-301', '浙A12345', '锁定'),
	('100002', '2-1-301', '浙A67890', '解锁'),
	('100002', '2-1-301', '浙A55555', '离线');
insert into ywcar (bh, plotbh, yzbh, cpzbh, fkname, fksex, fkrq, rqzd, mansp, rqsp) values
	('Y0001', '100002', '2-1-301', '浙B11111', '赵先生', '男', '2024-05-10', '2024-05-08 10:00:00', '物业', '2024-05-08 11:00:00');

-- Houses and renting: 13800000032 is verified and has no house yet (rents, orders); the listings'
-- amenities; dictionaries for the rental filters and pickers; a profile in plot 100001.
insert into mwuser (bh, passkey, mc, name, phone, rb, flagcheck) values ('13800000032', '123456', '小钱', '钱八', '13800000032', '租客', '是');
update rent set pz='bed,air,tv,wash,net,ice' where serial='R0001';
insert into dict (rb, mc, vsh) values
	('户型', '一室一厅', 1), ('户型', '两室一厅', 2), ('户型', '三室一厅', 3),
	('租金区间', '0-1000元', 1), ('租金区间', '1000-2000元', 2), ('租金区间', '2000-3000元', 3), ('租金区间', '3000-元', 4),
	('门锁类别', '智果', 1), ('门锁类别', '妙兜', 2), ('门锁类别', '通通锁', 3),
	('退款原因', '不想要了', 1), ('退款原因', '商品质量问题', 2), ('退款原因', '未按时送达', 3);
insert into syszd (plotbh, rb, mc, vsh) values
	('100001', '报修类别', '水电', 1), ('100001', '报修类别', '门窗', 2), ('100001', '报修类别', '电梯', 3),
	('100002', '报修类别', '燃气', 1);
insert into person (plotbh, name, housebh, sex, phone, education, political, born, hjdz, gzdw, bz, photo)
values ('100001', '张三', '1-1-101', '男', '13800000001', '本科', '群众', '1980-05-01', '浙江杭州', '示例科技公司', '业委会委员候选人', 'p0001.png');

-- Doors, lifts and house locks (the 门禁 tab): plot 100002's lifts take 智果 keys and its houses have
-- 智果 locks; plot 100001 has 全视通 video doors (the gate
-- opened remotely as well) and 妙兜 doors, 1-1-101 a 科技侠 lock and 1-1-102 a 智果 lock. The key
-- lists are in 13800000002's 生活 menu. The rssi limits are the weakest signal as a positive number.
update plot set tkrb='智果', qymjpwd='是', qytkpwd='是' where bh='100002';
update house set keyrb='智果' where plotbh='100002' and bh='2-1-301';
update house set keyrb='科技侠' where plotbh='100001' and bh='1-1-101';
update zgdoor set rssi='80' where plotbh='100002';
insert into tkdoor (plotbh, housebh, building, unit, dtbh, devsn, devmac, devtype, ekey, doorbh, floor, rqend) values
	('100002', '2-1-301', '2', '1', '1', 'TK00000001', 'C8:FD:19:00:01:01', '3', '4C8E2A17', 'T001', '3', '2030-12-31');
insert into zgsb (plotbh, housebh, devname, devsn, devmac, ekey, devtype) values
	('100002', '2-1-301', '2幢1单元301室门锁', 'ZG00000301', 'C8:FD:19:00:03:01', '1F3B5D70', '1'),
	('100001', '1-1-102', '1幢1单元102室门锁', 'ZG00000102', 'C8:FD:19:00:01:02', '2A4C6E81', '1');
insert into sciener (plotbh, housebh, lockalias, lockdata, lockmac) values
	('100001', '1-1-101', '1幢1单元101室门锁', 'E4:A1:0C:00:01:01,9f2c4e6a8b0d1f3a5c7e9b1d3f5a7c9e', 'E4:A1:0C:00:01:01');
insert into spdoor (plotbh, building, unit, localdirectory, devicename, devdigest, appdigest, macaddress, rqend, flagyc) values
	('100001', '', '', '1000101', '南大门', '7C1A9E3B5D', '2F8B4D6A1C3E5F7A9B1', 'D0:B5:C2:00:00:01', '2030-12-31', '1'),
	('100001', '1', '1', '1010101', '1幢1单元门', '3E5A7C9B1D', '6A8C0E2B4D6F8A0C2E4', 'D0:B5:C2:00:01:01', '2030-12-31', '0');
insert into mddoor (plotbh, building, unit, pid, lockname, community, keyid, rqend) values
	('100001', '1', '1', '1', 'MD1010101', '示例花园', 'K1010101', '2030-12-31');
insert into plotyzsjmkda (plotbh, mc, url1, icon, adbh, vsh) values
	('100002', '门禁钥匙', 'ZgkeyActivity', 'tzgg', 'AD31', 1),
	('100002', '梯控钥匙', 'TkkeyActivity', 'tzgg', 'AD32', 2);
-- 1-1-102 has a management key of the 钥匙宝 lifts, which adds lifts to its unit's lift readers.
insert into ysbkey (plotbh, housebh, type, setup, endtime, license, projectlicense, floorstation)
values ('100001', '1-1-102', 100, 1, 4102401600, '7e2b91', 'c47a10', '1');

-- Property services (生活 tab): the modules' rows and ads, notices with attachments, a poll, convenience
-- services, parcels, the phone book, repairs and a rectification with photos. Ads pay coins per tap.
insert into plotyzsjmkda (plotbh, mc, url1, icon, adbh, vsh) values
	('100001', '投票表决', 'VoteActivity', 'sqhdblack', 'AD31', 5),
	('100001', '便民服务', 'BmfwActivity', 'bmfw', 'AD32', 6),
	('100001', '电话簿', 'PhonebookActivity', 'call', '', 7),
	('100001', '物业报修', 'BxdgActivity', 'bxdg', 'AD34', 8);
update ad set gold=5 where bh='1';
insert into ad (bh, plotbh, adbh, urlrb, photo, fjbig, gold) values
	('15', '100001', 'AD15', '图片', 'ad01.png', 'ad01.png', 3),
	('16', '100001', 'AD16', '图片', 'ad01.png', 'ad01.png', 3),
	('17', '100001', 'AD17', '图片', 'ad01.png', 'ad01.png', 3),
	('31', '100001', 'AD31', '图片', 'ad01.png', 'ad01.png', 3),
	('32', '100001', 'AD32', '图片', 'ad01.png', 'ad01.png', 3),
	('34', '100001', 'AD34', '图片', 'ad01.png', 'ad01.png', 3);
insert into tzgg (bh, plotbh, title, flagzy, fbdw, rqzd, info, fj) values
	('T003', '100001', '电梯年检公告', '否', '物业服务中心', '2024-05-10', '5月15日起对各幢电梯进行年检。', 't003.png'),
	('T004', '100001', '业主公约', '否', '业主委员会', '2024-05-08', '业主公约全文见附件。', 't004.pdf');
insert into vote (bh, plotbh, title, status, rqzd, rqend, info, xzsl, fj_1) values
	('V001', '100001', '小区停车位改造方案', '进行中', '2024-05-12', '2099-12-31', '请各户选择一个改造方案。', 1, 'v001.pdf'),
	('V002', '100001', '业主委员会选举', '进行中', '2024-05-11', '2099-12-31', '请从候选人中选出两位委员。', 2, '');
insert into voteitem (votebh, xh, xm, photo) values
	('V001', 1, '方案一：地面划线', ''),
	('V001', 2, '方案二：建立体车库', ''),
	('V002', 1, '王建国', 'v002a.png'),
	('V002', 2, '刘芳', 'v002b.png'),
	('V002', 3, '陈明', '');
insert into bmfw (plotbh, title, info, rq, address, rqzd) values
	('100001', '免费磨刀', '师傅上门免费磨刀、修伞。', '每周六 9:00-11:00', '小区北门', '2024-05-13'),
	('100001', '家电清洗', '空调、油烟机清洗，业主九折。', '预约上门', '物业服务中心', '2024-05-12');
insert into mail (bh, plotbh, housebh, rb, jsxm, serial, fjdz, kddw, rqzd) values
	('M001', '100001', '1-1-101', '快递', '张三', 'SF1234567890', '上海市浦东新区', '顺丰速运', '2024-05-20 10:30:00');
insert into mail (bh, plotbh, housebh, rb, jsxm, serial, fjdz, kddw, rqzd, rqqj, manqj) values
	('M002', '100001', '1-1-101', '挂号信', '张三', 'XA0001', '杭州市西湖区', '中国邮政', '2024-05-10 09:00:00', '2024-05-11 18:00:00', '1-1-101');
insert into phonebook (plotbh, mc, phone, address, vsh) values
	('100001', '物业服务中心', '0571-88880000,0571-88880001', '会所一楼', 1),
	('100001', '社区医院', '0571-88881234', '文三路88号', 2);
insert into bxdg (bh, plotbh, housebh, loginbh, rb, bxinfo, rqzd, status) values
	('B001', '100001', '1-1-101', '13800000001', '室内报修', '厨房水龙头漏水', '2024-05-18 08:00:00', '已完成');
insert into xgdg (bh, plotbh, housebh, rq, xginfo, status, photo1, photo2)
values ('X0002', '100001', '1-1-101', '2024-05-15', '楼道内停放电动车，请移至车棚', '待查看', 'x0002a.png', 'x0002b.png');
insert into person (plotbh, name, housebh, sex, phone, education, political, born, hjdz, gzdw, bz, photo) values
	('100001', '王建国', '1-1-101', '男', '13800000101', '本科', '中共党员', '1970-03-12', '浙江杭州', '示例中学', '热心社区事务', 'v002a.png'),
	('100001', '刘芳', '1-1-102', '女', '13800000102', '硕士', '群众', '1982-08-20', '江苏南京', '示例医院', '', 'v002b.png');

-- Shop core: goods of S0001 in its categories (enough for two pages), variants, a group buy
-- 13800000021 started, the payment accounts and paytocredit, coins for a tap on ad AD09.
update sysset set zfbpartner='2088000000000001', wzfpartner='1900000001', wzfappid='wx00000000000001', paytocredit='10';
update ad set gold=5 where bh='4';
update sailwz set sqxd='是' where bh='W0001';
insert into wzrb (sellerbh, parent, mc, vsh) values ('S0001', '蔬菜', '叶菜', 1), ('S0001', '蔬菜', '茄果', 2);
insert into sailwz (bh, sellerbh, mc, gg, dw, buysl, sl, dj, yj, bz, photo, rb, subrb, xsqg) values
	('W0002', 'S0001', '食用油', '5L', '桶', 30, 50, 69.00, 0, '', 'w0002.png', '', '', '否'),
	('W0003', 'S0001', '西红柿', '500g', '份', 40, 200, 5.50, 6.00, '', '', '蔬菜', '茄果', '第一场'),
	('W0004', 'S0001', '茄子', '500g', '份', 8, 100, 4.80, 0, '', '', '蔬菜', '茄果', '否'),
	('W0005', 'S0001', '青菜', '500g', '份', 55, 100, 2.50, 0, '', '', '蔬菜', '叶菜', '第一场'),
	('W0006', 'S0001', '菠菜', '500g', '份', 21, 100, 3.80, 0, '', '', '蔬菜', '叶菜', '否'),
	('W0007', 'S0001', '生菜', '500g', '份', 17, 100, 3.20, 0, '', '', '蔬菜', '叶菜', '第二场'),
	('W0008', 'S0001', '芹菜', '500g', '份', 12, 100, 4.20, 0, '', '', '蔬菜', '叶菜', '否'),
	('W0009', 'S0001', '香蕉', '1kg', '串', 60, 80, 7.90, 0, '', '', '水果', '', '否'),
	('W0010', 'S0001', '橙子', '1kg', '袋', 33, 80, 9.90, 0, '', '', '水果', '', '否');
insert into sailwz (bh, sellerbh, mc, gg, dw, sx_1, buysl, sl, dj, photo, rb) values
	('W0011', 'S0001', '苹果', '', '袋', '重量', 70, 52, 12.00, 'w0011.png', '水果');
insert into sailwz (bh, sellerbh, mc, gg, dw, sx_1, sx_2, buysl, sl, dj, photo) values
	('W0012', 'S0001', '围裙', '', '条', '颜色', '尺码', 5, 30, 19.00, '');
insert into sailwz (bh, sellerbh, mc, gg, dw, buysl, sl, dj, yj, xstg, tgdj, tgrs, photo, rb) values
	('W0013', 'S0001', '车厘子', '500g', '盒', 9, 40, 108.00, 128.00, '是', 88.00, 3, '', '水果');
insert into wzfz (wzbh, sx_1, sx_2, dj, tgdj, sl) values
	('W0011', '1kg', '', 12.00, 0, 50), ('W0011', '3kg', '', 30.00, 0, 2),
	('W0012', '白', 'M', 19.00, 0, 10), ('W0012', '白', 'L', 21.00, 0, 10), ('W0012', '蓝', 'M', 19.00, 0, 10);
insert into tgdg (bh, wzbh, loginbh, rqstart, rqend, tgrs, status)
values ('T0001', 'W0013', '13800000021', '2024-05-01 10:00:00', '2099-12-31 10:00:00', 3, '进行');
insert into tgmx (tgdbh, loginbh) values ('T0001', '13800000021');
insert into shdz (userbh, name, phone, province, city, area, address, mrdz)
values ('13800000001', '张三', '13800000001', '浙江省', '杭州市', '滨江区', '示例大厦8楼', '否');
update mwuser set gold=200 where bh='13800000012';
insert into xsdg (bh, buyerbh, plotbh, sellerbh, rqzd, je, yf, amount, pay, status) values
	('P0001', '13800000012', '100001', 'S0001', '2024-05-05 10:00:00', 49.90, 10, 59.90, '否', '待付款'),
	('P0002', '13800000012', '100001', 'S0001', '2024-05-06 10:00:00', 69.00, 10, 79.00, '否', '待付款');
insert into xsmx (orderbh, wzbh, wzmc, gg, dw, sl, dj, je, photo) values
	('P0001', 'W0001', '东北大米', '5kg/袋', '袋', 1, 49.90, 49.90, 'w0001.png'),
	('P0002', 'W0002', '食用油', '5L', '桶', 1, 69.00, 69.00, 'w0002.png');

-- The rest of the shop (area 15). 13800000002's orders: D0101 paid and on its way (the courier's
-- steps in kdxx), D0102 received and settled, not yet reviewed.
insert into xsdg (bh, buyerbh, plotbh, sellerbh, rqzd, je, yf, amount, pay, status, paytime, rqkd, kdgs, kdbh, sjname, sjphone, sjaddress)
values ('D0101', '13800000002', '100002', 'S0001', '2024-06-01 10:00:00', 99.80, 0, 99.80, '是', '已发货', '2024-06-01 10:05:00',
	'2024-06-02', '示例快递', 'K0101', '王五', '13800000002', '智慧家园2幢1单元301室');
insert into xsdg (bh, buyerbh, plotbh, sellerbh, rqzd, je, yf, amount, pay, status, paytime, rqkd, kdgs, kdbh, rqsl, rqjs, sjname, sjphone, sjaddress)
values ('D0102', '13800000002', '100002', 'S0001', '2024-05-01 10:00:00', 49.90, 10, 59.90, '是', '已完成', '2024-05-01 10:05:00',
	'2024-05-02', '示例快递', 'K0102', '2024-05-03', '2024-05-04', '王五', '13800000002', '智慧家园2幢1单元301室');
insert into xsmx (orderbh, wzbh, wzmc, gg, dw, sl, je, photo) values ('D0101', 'W0001', '东北大米', '5kg/袋', '袋', 2, 99.80, 'w0001.png');
insert into xsmx (orderbh, wzbh, wzmc, gg, dw, sl, je, photo, rqjs) values ('D0102', 'W0001', '东北大米', '5kg/袋', '袋', 1, 49.90, 'w0001.png', '2024-05-04');
insert into kdxx (orderbh, ftime, status, context) values
	('D0101', '2024-06-02 09:00:00', '已揽件', '示例快递杭州分部已揽件'),
	('D0101', '2024-06-02 18:00:00', '运输中', '到达杭州滨江转运中心'),
	('D0101', '2024-06-03 08:30:00', '派送中', '快递员正在派送');

-- House 1-1-101's property bills (water and property fee unpaid, a repair paid) and complaints.
insert into sfdg (bh, plotbh, housebh, sfrb, rqzd, rqstart, rqend, sl, dj, mz, ysdbh, je, manjz) values
	('F0001', '100001', '1-1-101', '水费', '2024-06-05', '1200', '1215', '15', '3.50', '', '', 52.50, ''),
	('F0002', '100001', '1-1-101', '物业费', '2024-06-01', '2024-07-01', '2024-09-30', '3', '2.00', '89', '', 534.00, ''),
	('F0003', '100001', '1-1-101', '维修费', '2024-05-20', '', '', '', '', '', 'BX0001', 80.00, '13800000001');
insert into tsdg (bh, plotbh, housebh, loginbh, rqzd, tsinfo, status, rqsl, mansl, slbz, mancl, fkdbh) values
	('TS0001', '100001', '1-1-101', '13800000001', '2024-06-03', '小区东门路灯不亮', '已处理', '2024-06-03', '物业客服', '已派电工检修', '电工老李', 'FK0001'),
	('TS0002', '100001', '1-1-101', '13800000001', '2024-06-10', '楼道堆放杂物', '待受理', '', '', '', '', '');
insert into tsfk (bh, rq, fkdw, fkinfo) values ('FK0001', '2024-06-04', '工程部', '路灯已更换，恢复照明。');

-- 13800000001's coin-mall redemption (shipped) and paid exchange of coins for cash; 100 coins
-- exchange for 1.00 yuan (the sysset row changes).
update zfwz set bz='纯棉柔软，吸水性好' where bh='Z0001';
insert into zfbuy (bh, userbh, plotbh, housebh, wzbh, wzmc, sl, dj, je, rqzd, rqkd, kdgs, kdbh, sjname, sjphone, sjaddress)
values ('ZF000001', '13800000001', '100001', '1-1-101', 'Z0002', '饼干', 1, 30, 30, '2024-05-10 10:00:00', '2024-05-11', '示例快递',
	'K0201', '张三', '13800000001', '示例花园1幢1单元101室');
insert into zfsq (bh, userbh, plotbh, rqzd, credit, je, fkrb, fkzh, rqsp, rqfk)
values ('SQ000001', '13800000001', '100001', '2024-04-01 09:00:00', 100, 1.00, '支付宝', 'zhangsan@example.com', '2024-04-02', '2024-04-03');
update sysset set credittochgje='1';

-- The seller's red packet RB0001 gives 2 coins a packet: 13800000001 opened one and has one to
-- open, 13800000021 opened one (the seeded packets change).
insert into redbag (bh, sellerbh, photo, je) values ('RB0001', 'S0001', 'rb0001.png', 2);
update yzbag set redbh='RB0001';
update yzbag set je=2 where rqcf<>'';
insert into yzbag (userbh, sellerbh, rqzd, rqcf, je, redbh) values ('13800000021', 'S0001', '2024-05-02 08:00:00', '2024-05-02', 2, 'RB0001');


-- Modules, ads, posters and orders the app's screens name: 投诉建议 in plot 100001's
-- grid; the ads of the bills, complaints, phone book, goods list and visitors' bookings, plot 100002's
-- smart-tab ad paying coins; plot 100002's web page (楼盘介绍), 移动专区, 社区下单 and 访客密码 modules and
-- its shop posters of goods, a seller and a web page; complaint TS0001's photo; 13800000002's order
-- D0103, delivered and waiting for its receipt to be confirmed.
insert into plotyzsjmkda (plotbh, mc, url1, icon, adbh, vsh) values
	('100001', '投诉建议', 'TsdgActivity', 'tzggblack', 'AD19', 9),
	('100002', '楼盘介绍', 'https://www.example.com/zhjy/', 'house', '', 21),
	('100002', '社区下单', 'SqxdActivity', 'card', '', 22),
	('100002', '访客密码', 'VisitorPwdActivity', 'card', '', 23);
update plotyzsjmkda set adbh='AD33' where plotbh='100001' and mc='电话簿';
update plot set web='https://www.example.com/zhjy/', urlcmcc='https://www.example.com/cmcc/' where bh='100002';
update ad set gold=3 where bh='3';
insert into ad (bh, plotbh, adbh, urlrb, url, photo, fjbig, gold) values
	('18', '100001', 'AD18', '图片', '', 'ad01.png', 'ad01.png', 3),
	('19', '100001', 'AD19', '图片', '', 'ad01.png', 'ad01.png', 3),
	('27', '100001', 'AD27', '商品', 'W0011', 'ad01.png', '', 3),
	('33', '100001', 'AD33', '图片', '', 'ad01.png', 'ad01.png', 3),
	('234', '100002', 'AD34', '图片', '', 'ad01.png', 'ad01.png', 3);
insert into poster (plotbh, urlrb, url, photo, fjbig, vsh) values
	('100002', '商品', 'W0011', 'poster3.png', '', 1),
	('100002', '商家', 'S0001', 'poster4.png', '', 2),
	('100002', 'http', 'https://www.example.com/shop/', 'poster5.png', '', 3);
update tsdg set fj='ts0001.png' where bh='TS0001';
insert into xsdg (bh, buyerbh, plotbh, sellerbh, rqzd, je, yf, amount, pay, status, paytime, rqkd, kdgs, kdbh, rqsl, sjname, sjphone, sjaddress)
values ('D0103', '13800000002', '100002', 'S0001', '2024-06-05 10:00:00', 49.90, 10, 59.90, '是', '已送达', '2024-06-05 10:05:00',
	'2024-06-06', '示例快递', 'K0103', '2024-06-07', '王五', '13800000002', '智慧家园2幢1单元301室');
insert into xsmx (orderbh, wzbh, wzmc, gg, dw, sl, dj, je, photo) values ('D0103', 'W0001', '东北大米', '5kg/袋', '袋', 1, 49.90, 49.90, 'w0001.png');

-- Door kinds reached from seeded accounts alone, and a user with a plot but no house.
-- Plot 100004 has 全视通 video doors (its gate also opened remotely), face sets and an intercom id, and
-- a door opened there gives a red packet of 3 coins from its seller, up to 10 a day: its
-- house 5-1-101's unit door is a 全视通 one, 13800000041 owns it and 13800000042 (a face photo) lives
-- there. Plot 100005 (宁波) has 妙兜 doors: its house 3-2-402's unit door is a 妙兜 one, its own door a
-- 科技侠 lock; 13800000051 owns it and lets it to 13800000052. Both plots' 生活 tabs have the key lists.
-- 13800000033 has plot 100003 and no house.
insert into plot (bh, mc, province, city, area, keyrb, sfrz, qysmart, qyshop, qyfeature, qyappface, qymjpwd, qytkpwd,
	qycwsb, qysphonekey, sphoneid, wyphone, tzggtitle, sellerbh, opendoorgold, opendoorgoldcs) values
	('100004', '康乐苑', '浙江省', '杭州市', '余杭区', '全视通', '否', '否', '否', '是', '否', '是', '否',
	'否', '是', 'SP100004', '0571-88880004', '通知公告', 'S0001', '3', '10'),
	('100005', '和顺里', '浙江省', '宁波市', '鄞州区', '妙兜', '否', '否', '否', '否', '否', '是', '否',
	'否', '否', '', '0574-88880005', '通知公告', '', '0', '0');
insert into house (plotbh, bh, alias, building, unit, room, name, phone, sx, zt, keyrb, unitkeyrb) values
	('100004', '5-1-101', '5幢1单元101室', '5', '1', '101', '周九', '13800000041', '自住', '正常', '', '全视通'),
	('100005', '3-2-402', '3幢2单元402室', '3', '2', '402', '吴十', '13800000051', '租赁', '正常', '科技侠', '妙兜');
insert into mwuser (bh, passkey, mc, name, phone, rb, flagcheck, plotbh, housebh, photo) values
	('13800000041', '123456', '小周', '周九', '13800000041', '', '是', '100004', '5-1-101', ''),
	('13800000042', '123456', '小郑', '郑芳', '13800000042', '', '是', '100004', '5-1-101', '/featurefj/13800000042.png'),
	('13800000051', '123456', '小吴', '吴十', '13800000051', '', '是', '100005', '3-2-402', ''),
	('13800000052', '123456', '租客冯', '冯十一', '13800000052', '租客', '是', '100005', '3-2-402', ''),
	('13800000033', '123456', '小孙', '孙二', '13800000033', '', '', '100003', '', '');
insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone, updatetksb, updatemjsb) values
	('13800000041', '100004', '5-1-101', '业主', '正常', '2024-01-01', '是', '否', '否'),
	('13800000042', '100004', '5-1-101', '家属', '正常', '2024-01-01', '否', '否', '否'),
	('13800000051', '100005', '3-2-402', '业主', '正常', '2024-01-01', '否', '否', '否'),
	('13800000052', '100005', '3-2-402', '租户', '正常', '2024-03-01', '否', '否', '否');
insert into spdoor (plotbh, building, unit, localdirectory, devicename, devdigest, appdigest, macaddress, rqend, flagyc) values
	('100004', '', '', '4000101', '北大门', '5B2D8F1A3C', '4E6A8C0B2D4F6A8C0E2', 'D0:B5:C2:00:04:01', '2030-12-31', '1'),
	('100004', '5', '1', '4050101', '5幢1单元门', '9A3C5E7B1D', '1C3E5A7C9E1B3D5F7A9', 'D0:B5:C2:00:05:01', '2030-12-31', '0');
insert into mddoor (plotbh, building, unit, pid, lockname, community, keyid, rqend) values
	('100005', '', '', '1', 'MD5000001', '和顺里', 'K5000001', '2030-12-31'),
	('100005', '3', '2', '2', 'MD5030201', '和顺里', 'K5030201', '2030-12-31');
insert into sciener (plotbh, housebh, lockalias, lockdata, lockmac) values
	('100005', '3-2-402', '3幢2单元402室门锁', 'E4:A1:0C:00:05:01,7d1f3b5a9c2e4f6a8b0d1c3e5f7a9b2d', 'E4:A1:0C:00:05:01');
insert into plotyzsjmkda (plotbh, mc, url1, icon, adbh, vsh) values
	('100004', '门禁钥匙', 'SpkeyActivity', 'card', '', 1),
	('100004', '远程开门', 'SpycActivity', 'card', '', 2),
	('100005', '门禁钥匙', 'MdkeyActivity', 'card', '', 1);
