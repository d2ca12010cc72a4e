/*
 * 地图页脚本。地图页以 <script src=".../map3d.js"> 载入它，App 拦下这个请求，从 assets/map3d/ 提供本文件
 * （AppConfig.excludeJsList）。
 * 它定义 App 调用的页面函数：getCenter()、flyToPoint(gps, options)、flyToHeading(heading)、zoomMap(zoom)
 * （见 bridge/MapScriptBridge.java、Map3DFragment.evaluateCenterPosition），
 * 并在地图事件发生时调用 App 注入的 injectedObject（见 bridge/WebViewJsBridge.java）。
 * 不用任何地图库：地图就是一个状态对象，页面上显示它，并可拖动、缩放。
 */
(function (global) {
    var MIN_ZOOM = 3;
    var MAX_ZOOM = 20;

    // 地图状态：中心点（WGS-84 经纬度）、缩放级别、朝向（度，0 为正北）
    var state = {
        lng: 116.397428,
        lat: 39.90923,
        zoom: 12,
        heading: 0
    };

    var view = null;

    function bridge() {
        return global.injectedObject;
    }

    // 调用 App 的 JS 桥；桥不存在（如在浏览器里打开）时什么也不做
    function callApp(name) {
        var b = bridge();
        var args = Array.prototype.slice.call(arguments, 1);
        if (b && typeof b[name] === 'function') {
            try {
                return b[name].apply(b, args);
            } catch (e) {
                // 桥调用失败不影响页面
            }
        }
        return undefined;
    }

    function log(msg) {
        callApp('android_log', String(msg));
    }

    function toNumber(value, fallback) {
        var n = Number(value);
        return isNaN(n) ? fallback : n;
    }

    function clampZoom(zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    function normalizeHeading(heading) {
        return ((heading % 360) + 360) % 360;
    }

    function round(n) {
        return Math.round(n * 1000000) / 1000000;
    }

    function render() {
        if (!view) return;
        view.info.textContent = '中心点 经度 ' + round(state.lng) + '，纬度 ' + round(state.lat)
            + '　缩放 ' + state.zoom + '　朝向 ' + Math.round(state.heading) + '°';
        view.north.style.transform = 'rotate(' + (-state.heading) + 'deg)';
    }

    // ---------- App 调用的页面函数 ----------

    // 返回地图中心点，App 以 _lng/_lat 读取
    function getCenter() {
        return {_lng: state.lng, _lat: state.lat};
    }

    // 飞到某点。gps 为 App 的 GPS 对象（lat、lng），options.radius 为缩放级别
    function flyToPoint(gps, options) {
        if (!gps) return;
        var lng = toNumber(gps.lng !== undefined ? gps.lng : gps._lng, state.lng);
        var lat = toNumber(gps.lat !== undefined ? gps.lat : gps._lat, state.lat);
        state.lng = lng;
        state.lat = lat;
        if (options && options.radius !== undefined) {
            state.zoom = clampZoom(toNumber(options.radius, state.zoom));
        }
        log('flyToPoint ' + lng + ',' + lat);
        render();
    }

    // 转到某个朝向（罗盘驱动）
    function flyToHeading(heading) {
        state.heading = normalizeHeading(toNumber(heading, state.heading));
        render();
    }

    // 设置缩放级别（App 在会员缩放受限时用它复位，不再回报缩放变化）
    function zoomMap(zoom) {
        state.zoom = clampZoom(toNumber(zoom, state.zoom));
        render();
    }

    // ---------- 用户在页面上的操作，回报给 App ----------

    function setZoomByUser(zoom) {
        var next = clampZoom(zoom);
        if (next === state.zoom) return;
        state.zoom = next;
        render();
        callApp('onMapZoomChanged', String(state.zoom));
        if (next === MIN_ZOOM || next === MAX_ZOOM) {
            callApp('onMapZoomChangedToLimit', String(state.zoom));
        }
    }

    function zoomIn() {
        setZoomByUser(state.zoom + 1);
    }

    function zoomOut() {
        setZoomByUser(state.zoom - 1);
    }

    // 按屏幕像素平移中心点
    function panBy(dx, dy) {
        var degreesPerPixel = 360 / (256 * Math.pow(2, state.zoom));
        state.lng = state.lng - dx * degreesPerPixel;
        state.lat = Math.max(-85, Math.min(85, state.lat + dy * degreesPerPixel));
        if (state.lng > 180) state.lng -= 360;
        if (state.lng < -180) state.lng += 360;
        render();
    }

    // 罗盘按钮开关 App 的罗盘：第二个参数 true 打开，false 关闭
    var luoPanOpen = false;

    function openLuoPan() {
        luoPanOpen = !luoPanOpen;
        callApp('openLuoPan', state.heading, luoPanOpen);
    }

    function openCompass() {
        callApp('openCompass');
    }

    function startLocation() {
        callApp('startLocation');
    }

    // ---------- 页面 ----------

    function button(text, onClick) {
        var b = document.createElement('button');
        b.type = 'button';
        b.textContent = text;
        b.style.cssText = 'margin: 4px; padding: 8px 12px; font-size: 14px';
        b.addEventListener('click', onClick);
        return b;
    }

    function bindDrag(el) {
        var last = null;

        function start(x, y) {
            last = {x: x, y: y};
        }

        function move(x, y) {
            if (!last) return;
            panBy(x - last.x, y - last.y);
            last = {x: x, y: y};
        }

        function end() {
            last = null;
        }

        el.addEventListener('mousedown', function (e) { start(e.clientX, e.clientY); });
        el.addEventListener('mousemove', function (e) { move(e.clientX, e.clientY); });
        el.addEventListener('mouseup', end);
        el.addEventListener('mouseleave', end);
        el.addEventListener('touchstart', function (e) {
            if (e.touches.length === 1) start(e.touches[0].clientX, e.touches[0].clientY);
        });
        el.addEventListener('touchmove', function (e) {
            if (e.touches.length === 1) {
                move(e.touches[0].clientX, e.touches[0].clientY);
                e.preventDefault();
            }
        });
        el.addEventListener('touchend', end);
    }

    // 画在 id 为 map3d 的元素里；页面没有这个元素时在 body 末尾建一个
    function mount() {
        var root = document.getElementById('map3d');
        if (!root) {
            root = document.createElement('div');
            root.id = 'map3d';
            document.body.appendChild(root);
        }
        root.style.cssText = 'position: relative; min-height: 100vh; background: #DDE8D8; color: #222222; font-size: 14px; user-select: none';

        var info = document.createElement('div');
        info.style.cssText = 'position: absolute; left: 8px; right: 8px; top: 100px; padding: 6px 8px; background: rgba(255,255,255,0.85)';

        var north = document.createElement('div');
        north.textContent = '北';
        north.style.cssText = 'position: absolute; right: 12px; top: 150px; width: 32px; height: 32px; line-height: 32px; text-align: center; border-radius: 16px; background: #E53935; color: #FFFFFF';

        var tools = document.createElement('div');
        tools.style.cssText = 'position: absolute; left: 8px; top: 190px';
        tools.appendChild(button('放大', zoomIn));
        tools.appendChild(button('缩小', zoomOut));
        tools.appendChild(button('罗盘', openLuoPan));
        tools.appendChild(button('指南针', openCompass));
        tools.appendChild(button('我的位置', startLocation));

        root.appendChild(info);
        root.appendChild(north);
        root.appendChild(tools);
        bindDrag(root);

        view = {root: root, info: info, north: north};
        render();
        log('map3d.js 已载入');
    }

    global.getCenter = getCenter;
    global.flyToPoint = flyToPoint;
    global.flyToHeading = flyToHeading;
    global.zoomMap = zoomMap;
    global.map3d = {
        state: state,
        zoomIn: zoomIn,
        zoomOut: zoomOut,
        panBy: panBy,
        openLuoPan: openLuoPan,
        openCompass: openCompass,
        startLocation: startLocation
    };

    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', mount);
    } else {
        mount();
    }
})(window);
