// Shared by the SDK's web screens in their plainest form (the renderer that draws the real screens is not
// rebuilt): each page lists what the native core sends it and posts its mount message when it loads.
window.receivedNativeEvent = function (event) {
  var line = document.createElement('pre');
  line.textContent = JSON.stringify(event);
  document.getElementById('events').appendChild(line);
};
window.addEventListener('load', function () {
  window.android.postMessage(JSON.stringify({ type: 21, payload: document.body.dataset.page }));
});
