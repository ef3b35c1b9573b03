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

-- 我的 and the rentals. 13800000002 lets house 1-1-102, 13800000003 rents it, 13800000004 has no house yet.
update plot set qyappface='是' where bh='100001';
update house set floor='1', mz='89', hx='三室一厅', lx='住宅' where plotbh='100001' and bh='1-1-101';
update seller set qsje=99, yfje=10 where bh='S0001';
insert into plot (bh, mc, province, city, area) values ('100002', '示例新村', '浙江省', '杭州市', '拱墅区');
insert into house (plotbh, bh, alias, building, unit, room, name, phone, sx, zt, keyrb, floor, mz, hx, lx)
values ('100001', '1-1-102', '1幢1单元102室', '1', '1', '102', '李四', '13800000002', '租赁', '正常', '智果', '1', '60', '两室一厅', '住宅');
insert into house (plotbh, bh, alias, building, unit, room, name, phone, sx, zt, floor, mz, hx, lx)
values ('100002', '2-1-201', '2幢1单元201室', '2', '1', '201', '赵六', '13800000006', '租赁', '正常', '2', '45', '一室一厅', '住宅');
insert into mwuser (bh, passkey, mc, name, phone, flagcheck, plotbh, housebh)
values ('13800000002', '123456', '房东李', '李四', '13800000002', '是', '100001', '1-1-102');
insert into mwuser (bh, passkey, mc, name, phone, rb, flagcheck, plotbh, housebh)
values ('13800000003', '123456', '小王', '王五', '13800000003', '租客', '是', '100001', '1-1-102');
insert into mwuser (bh, passkey, mc, phone, flagcheck) values ('13800000004', '123456', '新用户', '13800000004', '否');
insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone)
values ('13800000002', '100001', '1-1-102', '业主', '正常', '2024-01-01', '否');
insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone)
values ('13800000003', '100001', '1-1-102', '租户', '正常', '2024-03-01', '否');
insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone)
values ('13800000001', '100001', '1-1-102', '家属', '待审核', '', '否');

insert into rent (serial, plotbh, housebh, je, jetype, mzz, lx, hx, zxjb, trait, bz, photo)
values ('R0001', '100001', '1-1-102', 2500, '月', '60', '住宅', '两室一厅', '精装', '近地铁', '拎包入住', 'r0001.png');
insert into rent (serial, plotbh, housebh, je, jetype, mzz, lx, hx, zxjb, trait, bz, photo)
values ('R0002', '100002', '2-1-201', 1500, '月', '45', '住宅', '一室一厅', '简装', '', '', 'r0002.png');

insert into shdz (userbh, name, phone, province, city, area, address, mrdz)
values ('13800000001', '张三', '13800000001', '浙江省', '杭州市', '西湖区', '示例花园1幢1单元101室', '是');

insert into sailwz (bh, sellerbh, mc, gg, dw, dj, photo) values ('W0001', 'S0001', '大米', '5kg', '袋', 39.90, 'w0001.png');
insert into sailwz (bh, sellerbh, mc, gg, dw, dj, photo) values ('W0002', 'S0001', '食用油', '5L', '桶', 69.00, 'w0002.png');

insert into xsdg (bh, buyerbh, plotbh, sellerbh, rqzd, je, yf, amount, pay, status)
values ('D0001', '13800000001', '100001', 'S0001', '2024-05-01 10:00:00', 39.90, 10, 49.90, '否', '待付款');
insert into xsdg (bh, buyerbh, plotbh, sellerbh, rqzd, je, yf, amount, pay, status, rqkd, kdgs, kdbh)
values ('D0002', '13800000001', '100001', 'S0001', '2024-04-01 09:00:00', 138.00, 0, 138.00, '是', '已发货', '2024-04-02', '示例快递', 'K0001');
insert into xsmx (orderbh, wzbh, wzmc, gg, dw, sl, je, photo) values ('D0001', 'W0001', '大米', '5kg', '袋', 1, 39.90, 'w0001.png');
insert into xsmx (orderbh, wzbh, wzmc, gg, dw, sl, je, photo) values ('D0002', 'W0002', '食用油', '5L', '桶', 2, 138.00, 'w0002.png');

insert into wzrb (sellerbh, parent, mc) values ('sysseller', '', '日用');
insert into wzrb (sellerbh, parent, mc) values ('sysseller', '', '食品');
insert into wzrb (sellerbh, parent, mc) values ('sysseller', '日用', '洗护');
insert into zfwz (bh, mc, rb, subrb, gg, dw, dj, buysl, kcsl, photo) values ('Z0001', '毛巾', '日用', '洗护', '70x140', '条', 50, 3, 20, 'z0001.png');
insert into zfwz (bh, mc, rb, gg, dw, dj, buysl, kcsl, photo) values ('Z0002', '饼干', '食品', '200g', '盒', 30, 8, 50, 'z0002.png');

insert into yzegg (cardbh, mc, rb, userbh, sellerbh, rqfb, rqend) values ('C0001', '满50减10', '1', '13800000001', 'S0001', '2024-05-01', '2099-12-31');
insert into yzegg (cardbh, mc, rb, userbh, sellerbh, rqfb, rqend) values ('C0002', '鸡蛋一盒', '2', '13800000001', 'S0001', '2024-05-01', '2099-12-31');

insert into yzbag (userbh, sellerbh, rqzd, rqcf, je) values ('13800000001', 'S0001', '2024-05-02 08:00:00', '2024-05-02', 1.88);
insert into yzbag (userbh, sellerbh, rqzd) values ('13800000001', 'S0001', '2024-05-03 08:00:00');
