<!-- Stand-in web page (horoscope site the horoscope widget links to): Гороскоп -->
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=utf-8"/><title>Гороскоп</title></head>
<body>
<h3>В каком созвездии?</h3><p>Овен 21.03-20.04, Телец 21.04-21.05, Близнецы 22.05-21.06, Рак 22.06-22.07, Лев 23.07-23.08, Дева 24.08-23.09, Весы 24.09-23.10, Скорпион 24.10-22.11, Стрелец 23.11-21.12, Козерог 22.12-20.01, Водолей 21.01-19.02, Рыбы 20.02-20.03.</p>
</body>
</html>
