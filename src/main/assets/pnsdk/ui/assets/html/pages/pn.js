// SDK页面公用：按当前语言填入文字（data-t）；原生在页面加载后调用onPageData(json)交给页面数据
var T = JSON.parse(PnSDKNative.getTranslateText());
function onPageData(s) {}
window.addEventListener('DOMContentLoaded', function () {
  document.querySelectorAll('[data-t]').forEach(function (e) { e.textContent = T[e.getAttribute('data-t')] || e.textContent; });
});
