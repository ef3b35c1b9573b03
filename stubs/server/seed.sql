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
insert into mwuser (bh, passkey, mc, name, phone) values ('13800000031', '123456', '小王', '王五', '13800000031');

insert into sailwz (bh, sellerbh, mc, gg, dw, buysl, yf, sl, dj, yj, bz, photo)
values ('W0001', 'S0001', '东北大米', '5kg/袋', '袋', 12, 0, 100, 49.90, 59.90, '当季新米', 'w0001.png');
insert into buypf (wzbh, rq, buyer, info, pfjg) values ('W0001', '2024-01-05', '小张', '米很香', '好评');

insert into xgdg (bh, plotbh, housebh, rq, xginfo, status)
values ('X0001', '100001', '1-1-101', '2024-01-10', '阳台堆放杂物，请于7日内清理', '待查看');

insert into tzgg (bh, plotbh, title, rqzd, fbdw, info)
values ('T0001', '100001', '停水通知', '2024-01-12', '示例花园物业', '1月15日9:00至12:00停水检修。');
